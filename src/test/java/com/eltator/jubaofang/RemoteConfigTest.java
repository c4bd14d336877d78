/*
 * Checks how MainActivity fetches its remote config and acts on it, and how BaniService builds its
 * notification. startServing queues one reply on a local MockWebServer and points the app at it
 * through the jbf.config.url system property. It then boots the activity and waits until the
 * server has received exactly one request. tearDown clears the property and stops the server, so
 * no test inherits either. data builds a Config.DataEntity straight from JSON, letting
 * showUpdateView be called without a server.
 */
package com.eltator.jubaofang;

import static com.eltator.jubaofang.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltator.jubaofang.service.BaniService;
import com.eltator.jubaofang.service.ConfigService;
import com.eltator.jubaofang.ui.MainActivity;
import com.eltator.jubaofang.ui.MainActivity11;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingWebView.class)
public class RemoteConfigTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests in this runner from reaching a server that is
        // already stopped.
        System.clearProperty("jbf.config.url");
        server.shutdown();
    }

    private MainActivity startServing(String config) throws Exception {
        server.enqueue(new MockResponse().setBody(config));
        // The property must be set before the activity starts, because the request is made during
        // its start-up.
        System.setProperty("jbf.config.url", server.url("/app/android/config").toString());
        MainActivity activity = startMain().get();
        // This proves only that the request was sent. Tests that need the reply handled wait
        // further.
        waitFor(() -> server.getRequestCount() == 1);
        return activity;
    }

    private static com.eltator.jubaofang.pojo.Config.DataEntity data(String json) {
        // Wraps the text as the data field, so data("{\"version_code\":113}") parses
        // {"data":{"version_code":113}} and returns its entity.
        return new Gson().fromJson("{\"data\":" + json + "}", com.eltator.jubaofang.pojo.Config.class).getData();
    }

    @Test
    public void theFirstIdleMomentLoadsTheConfigAndStartsAndBindsBaniService() throws Exception {
        MainActivity activity = startServing("{}");
        assertEquals("/app/android/config", server.takeRequest().getPath());
        assertEquals(BaniService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The activity itself is the ServiceConnection bound to BaniService.
        assertTrue(shadowOf(app()).getBoundServiceConnections().contains(activity));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndTheConfigLinkBecomesTheDomain() throws Exception {
        MainActivity activity = startServing("{\"code\":0,\"data\":{\"version_code\":114,\"link\":\"https://new.example/wap\","
                + "\"upgrade_client_download_link\":\"https://dl.example/app.apk\",\"upgrade_client_info_list\":\"修复问题\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("应用更新", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The message is the info list preceded by a newline.
        assertEquals("\n修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the download link in a viewer. idleFor(0) runs the click's
        // posted work first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://dl.example/app.apk", intent.getDataString());
        assertEquals("https://new.example/wap", activity.domain);
        // The new domain is both kept on the activity and saved, so the next start loads it.
        assertEquals("https://new.example/wap", app().getSharedPreferences("jbf_config", 0).getString("domain", null));
    }

    @Test
    public void aFailedLoadAnOlderVersionOrANonHttpLinkShowsNoDialog() throws Exception {
        // A body that is not JSON makes the load fail. The sleep lets the HTTP thread finish, and
        // idleFor(0) runs its callback.
        MainActivity activity = startServing("<html>busy</html>");
        Thread.sleep(300);
        idleFor(0);
        activity.showUpdateView(data("{\"version_code\":113,\"upgrade_client_download_link\":\"https://dl.example/app.apk\"}"));
        // A non-http download link suppresses the dialog even for a newer version.
        activity.showUpdateView(data("{\"version_code\":114,\"upgrade_client_download_link\":\"market://details?id=x\"}"));
        assertNull(ShadowDialog.getLatestDialog());

        server.enqueue(new MockResponse().setResponseCode(503).setBody("{\"code\":503,\"msg\":\"busy\",\"data\":{}}"));
        List<Object> results = new ArrayList<>();
        // A 503 status gives the callback null even though the body parses.
        ConfigService.get(results::add);
        waitFor(() -> !results.isEmpty());
        assertNull(results.get(0));
    }

    @Test
    public void baniServicePostsTheOnlineNotificationThatOpensMainActivity11OrExits() {
        BaniService service = Robolectric.buildService(BaniService.class).create().get();
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
        // The notification is posted as foreground with id 1, the same id that the exit path
        // cancels.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Online", notification.getChannelId());
        assertEquals("示例应用", shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity11.class.getName(), open.getComponent().getClassName());
        assertEquals("Exit", notification.actions[0].title);
        Intent exit = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainActivity11.class.getName(), exit.getComponent().getClassName());
        // Both the tap and the Exit action target MainActivity11, and only the action carries
        // ACTION_APP_EXIT.
        assertEquals(MainActivity11.ACTION_APP_EXIT, exit.getAction());
    }
}
