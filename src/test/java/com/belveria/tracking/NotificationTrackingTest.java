/*
 * Checks when notification events reach the tracking server: a tap that restarts the activity
 * sends a remote click, a push while the app is cached sends a remote view, a shown local
 * notification sends a local view, and a plain launch, a foreground push or absent user ids send
 * nothing. Host's server queues each accepted payload, and nextTrackData also checks the user ids
 * written in setUp.
 */
package com.belveria.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.belveria.unitycommon.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stub.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTrackingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        // The server's queue is emptied before each test, so an event left over from an earlier
        // test cannot be read as this one's.
        server = Host.trackingServer();
        Host.writeUserData();
    }

    @Test
    public void tappedNotificationRestartingTheActivitySendsClick() throws Exception {
        ActivityController<?> activity = Host.launch(Host.launcherIntent());

        // newIntent hands the extras to the running activity, as a tapped notification does when
        // the app is brought back; a launch with only a title, in the last test, sends nothing.
        activity.newIntent(new Intent().putExtra("gcm.notification.e", "1").putExtra("title", "Come back"));

        JSONObject click = Host.nextTrackData();
        assertEquals("remote", click.getString("k"));
        assertEquals("click", click.getString("p"));
        assertEquals("Come back", click.getString("o"));
    }

    @Test
    public void pushInTheBackgroundSendsView() throws Exception {
        // Reporting the app's own process as cached puts the app in the background; otherwise the
        // push counts as foreground and sends nothing, as the last test shows.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Host.PACKAGE, Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        startMessagingService();

        // For a push, o, g and f carry the title, body and google.product_id extras given in
        // startMessagingService.
        JSONObject view = Host.nextTrackData();
        assertEquals("remote", view.getString("k"));
        assertEquals("view", view.getString("p"));
        assertEquals("Streak", view.getString("o"));
        assertEquals("Keep it going", view.getString("g"));
        assertEquals("daily", view.getString("f"));
    }

    @Test
    public void localNotificationShownSendsView() throws Exception {
        Notification notification = new Notification.Builder(app, "reminders")
                .setContentTitle("Time is up").setContentText("Your lives are full").build();
        // Threads alive before the call, so the final check only judges threads that the call
        // started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        NotificationViewTrack.TrackNotificationView(7, notification);

        JSONObject view = Host.nextTrackData();
        assertEquals("local", view.getString("k"));
        assertEquals("view", view.getString("p"));
        assertEquals("Time is up", view.getString("o"));
        assertEquals("Your lives are full", view.getString("g"));
        // f is the notification id, 7, sent as a string.
        assertEquals("7", view.getString("f"));
        // The thread that sent it ends.
        Host.await(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> before.contains(t) || !t.getName().startsWith("pool-")));
    }

    @Test
    public void nothingIsSentForAnotherLaunchAForegroundPushOrWithoutUserData() throws Exception {
        Host.launch(Host.launcherIntent().putExtra("title", "not from a notification"));
        startMessagingService(); // the app is in the foreground
        assertNull(server.events.poll(1, TimeUnit.SECONDS));

        // The game has not written its user ids, and none were read before.
        Host.userDataFile().delete();
        // NotificationViewTrack keeps ids once read in these static fields; they are cleared by
        // reflection, else ids from an earlier test would still be sent.
        for (String name : new String[] {"cachedGpi", "cachedUi"}) {
            Field field = NotificationViewTrack.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        NotificationViewTrack.TrackNotificationView(8, new Notification.Builder(app, "reminders").setContentTitle("Hi").build());
        assertNull(server.events.poll(1, TimeUnit.SECONDS));
    }

    /** Android starts the manifest's messaging service with a push. */
    private void startMessagingService() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Host.PACKAGE)
                .putExtra("google.message_id", "m-2").putExtra("gcm.notification.title", "Streak")
                .putExtra("gcm.notification.body", "Keep it going").putExtra("google.product_id", "daily");
        // The service class is resolved from the manifest by the intent's action and package.
        String service = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);
    }
}
