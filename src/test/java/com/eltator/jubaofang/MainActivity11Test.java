/*
 * Robolectric tests of MainActivity11 with a recording web view shadow: screen setup and the
 * reveal of the page once loaded, the agreement dialog and its pages, routing of links, downloads
 * and payment schemes, the storage permission flow around a page's file input, and back-key
 * handling. Helpers from TestHost start the activity, read the last loaded page, reach the web
 * view shadow, run pending work and check that an action ends the process.
 */
package com.eltator.jubaofang;

import static com.eltator.jubaofang.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltator.jubaofang.ui.MainActivity11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shadow records what each web view loads and the clients, listeners and script interfaces set
 * on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingWebView.class)
public class MainActivity11Test {

    /**
     * Order matters: the requested permissions are compared with this array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The main page's web view.
     */
    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.tw_game_webview);
    }

    /**
     * Pending work runs first, so a fragment just shown or dismissed is seen; a dismissed fragment
     * that is still found but no longer added counts as absent.
     */
    private static DialogFragment fragment(Activity activity, String tag) {
        idleFor(0);
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Null means the dialog is not showing.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    /**
     * Clicks a view inside the fragment's dialog, then runs the work the click posted.
     */
    private static void click(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
        // Lets dismissals and fragment transactions from the click finish before the next
        // assertion.
        idleFor(0);
    }

    /**
     * The page is loaded at once but stays hidden behind the ready page until onPageFinished.
     */
    @Test
    public void theNotificationOpensAFullScreenPortraitPageThatShowsOnceLoaded() {
        MainActivity11 activity = startMain11(notificationIntent(false)).get();
        // Portrait follows from the notification intent started with false.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        WebView web = web(activity);
        // The url carries the os and app version as query parameters and the route after '#'.
        String page = "https://www.jbf-site.example/wap/index.html?os=android&app_version=1.1.3#/home";
        assertEquals(page, lastPage(web));
        View ready = activity.findViewById(R.id.tw_homepage_readypage);
        assertEquals(View.VISIBLE, ready.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The finish callback is fired by hand through the shadow, as no real page loads.
        shadow(web).getWebViewClient().onPageFinished(web, page);
        // After the callback the ready page is gone and the web view shows.
        assertEquals(View.GONE, ready.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Built with setup() directly, so the activity goes through its first start with the agreement
     * dialog tagged "dialog".
     */
    @Test
    public void theAgreementShowsOnTheFirstStartItsTitlesOpenThePagesAndAgreeIsRemembered() {
        MainActivity11 activity = Robolectric.buildActivity(MainActivity11.class, notificationIntent(false)).setup().get();
        DialogFragment agreement = fragment(activity, "dialog");
        TextView text = agreement.getDialog().findViewById(R.id.jbf_xieyi_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The first link in the agreement text opens the service agreement page in the
        // "twPayDialog" fragment.
        links[0].onClick(text);
        DialogFragment page = fragment(activity, "twPayDialog");
        WebView pageView = page.getDialog().findViewById(R.id.jbf_dialog_webview);
        assertEquals("https://www.jbf-site.example/wap/index.html?os=android#/serviceagreement", lastPage(pageView));
        // Agreeing closes the dialog.
        click(agreement, R.id.jbf_tv_tongyi);
        assertNull(fragment(activity, "dialog"));
        // A second fresh activity shows no agreement, so the agreement is remembered past the
        // first activity.
        activity = Robolectric.buildActivity(MainActivity11.class, notificationIntent(false)).setup().get();
        assertNull(fragment(activity, "dialog"));
    }

    /**
     * Declining the agreement must end the process.
     */
    @Test
    public void refusingTheAgreementEndsTheProcess() {
        MainActivity11 activity = Robolectric.buildActivity(MainActivity11.class, notificationIntent(false)).setup().get();
        DialogFragment agreement = fragment(activity, "dialog");
        assertEndsProcess(() -> click(agreement, R.id.jbf_tv_jujue));
    }

    /**
     * Both ways of closing the agreement page are checked, the back control and the page's script
     * call.
     */
    @Test
    public void theAgreementPageClosesByItsBackControlOrByThePageScript() throws Exception {
        MainActivity11 activity = Robolectric.buildActivity(MainActivity11.class, notificationIntent(false)).setup().get();
        TextView text = fragment(activity, "dialog").getDialog().findViewById(R.id.jbf_xieyi_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        // The back control inside the page dialog closes it.
        click(fragment(activity, "twPayDialog"), R.id.jbf_xieyi_back);
        assertNull(fragment(activity, "twPayDialog"));
        // The second link opens the privacy agreement page.
        links[1].onClick(text);
        WebView pageView = fragment(activity, "twPayDialog").getDialog().findViewById(R.id.jbf_dialog_webview);
        assertEquals("https://www.jbf-site.example/wap/index.html?os=android#/privacyagreement", lastPage(pageView));
        // The object behind the "jslistener" script interface has no type visible to the test, so
        // its xieyi method is called by reflection.
        Object script = shadow(pageView).getJavascriptInterface("jslistener");
        script.getClass().getMethod("xieyi").invoke(script);
        // Calling it closes the page dialog as a script on the page would.
        assertNull(fragment(activity, "twPayDialog"));
    }

    /**
     * Urls the activity takes over return true and are started as an activity with the url as
     * data; the site's own pages return false, so the web view loads them.
     */
    @Test
    public void linksDownloadsAndPaymentSchemesAreRouted() {
        MainActivity11 activity = startMain11(notificationIntent(false)).get();
        WebView web = web(activity);
        WebViewClient client = shadow(web).getWebViewClient();
        // An apk download link and a non-http scheme are both handed to another app.
        for (String url : new String[]{"https://cdn.example/app-1.2.apk", "weixin://dl/business"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.jbf-site.example/wap/news"));
        // A download is passed to a viewing activity for its url.
        shadow(web).getDownloadListener().onDownloadStart("https://cdn.example/file.zip", "", "", "application/zip", 10);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://cdn.example/file.zip", download.getDataString());
        // Two history entries let the payment case below step back one page.
        shadow(web).pushEntryToHistory("https://www.jbf-site.example/wap/a");
        shadow(web).pushEntryToHistory("https://www.jbf-site.example/wap/pay");
        // A payment scheme url that starts loading shows a toast and makes the web view go back
        // once.
        client.onPageStarted(web, "alipays://platformapi/startapp", null);
        assertEquals("您未安装支付宝，请选择其它支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadow(web).getGoBackInvocations());
        // A chat scheme url shows its own toast.
        client.onPageStarted(web, "mqqwpa://im/chat", null);
        assertEquals("您未安装手机QQ，不能使用该功能", ShadowToast.getTextOfLatestToast());
        // From here Robolectric makes starting an intent that no activity resolves throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The test passes only if a blob download does not throw under that check.
        shadow(web).getDownloadListener().onDownloadStart("blob:https://www.jbf-site.example/7", "", "", "image/png", 10);
    }

    /**
     * Walks the three cases of a page's file input: declining the explanation, granting storage
     * after it, and a later input once storage is granted.
     */
    @Test
    public void aFileInputWithoutStorageExplainsAsksThenPicksOrIsCancelled() {
        MainActivity11 activity = startMain11(notificationIntent(false)).get();
        WebView web = web(activity);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        shadow(web).getWebChromeClient().onShowFileChooser(web, page, null);
        // Runs the transaction that added the explanation dialog, so it can be found by tag.
        activity.getFragmentManager().executePendingTransactions();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("CommonDialog")).show(activity.getFragmentManager(), "CommonDialog");
        DialogFragment tips = fragment(activity, "CommonDialog");
        TextView content = tips.getDialog().findViewById(R.id.buer_tv_dialog_content);
        // The explanation dialog shows the permission tips text.
        assertEquals(activity.getString(R.string.jbf_qx_tips), content.getText().toString());
        click(tips, R.id.buer_tv_dialog_lift);
        // The left button answers the page with an empty array, so the file input is not left
        // waiting.
        assertEquals(0, answers.get(0).length);

        shadow(web).getWebChromeClient().onShowFileChooser(web, page, null);
        // The right button asks for both storage permissions.
        click(fragment(activity, "CommonDialog"), R.id.buer_tv_dialog_right);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The activity's result handler is called with request code 10086 and both grants, which
        // starts the chooser for a result.
        activity.onRequestPermissionsResult(10086, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // A second result for the same chooser must not reach the page again: the page was
        // answered exactly twice in this test.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/8")));
        assertEquals(2, answers.size());
        // The page's second answer holds the picked file's Uri.
        assertArrayEquals(new Uri[]{Uri.parse("content://media/7")}, answers.get(1));

        // With storage granted, the chooser starts at once without the explanation dialog.
        shadow(web).getWebChromeClient().onShowFileChooser(web, page, null);
        assertNull(fragment(activity, "CommonDialog"));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * A denied permission answers the page with no files, then offers the app's settings page.
     */
    @Test
    public void aDeniedPermissionAnswersNoFilesAndOffersTheAppSettings() {
        MainActivity11 activity = startMain11(notificationIntent(false)).get();
        WebView web = web(activity);
        List<Uri[]> answers = new ArrayList<>();
        shadow(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        // A single denied result is enough for the empty answer.
        activity.onRequestPermissionsResult(10086, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, answers.get(0).length);
        // The settings offer is shown as an AlertDialog.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app's package.
        assertEquals("package:com.eltator.jubaofang", intent.getDataString());
    }

    /**
     * Back first steps through the web history, then ends the process; an intent started with true
     * ends the process as soon as the activity is created.
     */
    @Test
    public void backWalksTheWebHistoryThenExitsAndTheExitIntentEndsTheProcess() {
        MainActivity11 activity = startMain11(notificationIntent(false)).get();
        shadow(web(activity)).pushEntryToHistory("https://www.jbf-site.example/wap/a");
        shadow(web(activity)).pushEntryToHistory("https://www.jbf-site.example/wap/b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present, back makes the web view go back once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow(web(activity)).getGoBackInvocations());
        // The second back press is expected to end the process.
        assertEndsProcess(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The flag passed as true ends the process already in onCreate.
        assertEndsProcess(() -> Robolectric.buildActivity(MainActivity11.class, notificationIntent(true)).create());
    }
}
