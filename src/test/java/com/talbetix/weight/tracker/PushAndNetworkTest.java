/*
 * Exercises the Firebase messaging service, the screen that a notification opens, and the app's
 * reaction to connectivity broadcasts. receive delivers a RemoteMessage on a separate thread and
 * reads the notification posted under id 0, while image builds URLs that the stub server serves.
 * notificationScreen launches dummy_activity with the extras a notification tap carries and
 * follows it to notification_activity. The network tests pair offline(), keeping the network it
 * returns, with networkChanged, which sets the active network and broadcasts the change.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.talbetix.weight.tracker.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the notification screen and connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class PushAndNetworkTest extends AppTestBase {

    private String image(String file) {
        // Images come from the /images path of the stub server on its local port.
        return "http://127.0.0.1:" + server.port() + "/images/" + file;
    }

    /** Delivers a message to the service on a worker thread, as Firebase does; returns the posted notification. */
    private Notification receive(String title, String body, Map<String, String> data) throws InterruptedException {
        // join waits for the worker thread, so any notification is posted before it is read.
        // getNotification(0) gives null when nothing was posted under id 0.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(title, body, data)));
        delivery.start();
        delivery.join();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void pushMessageShowsANotificationWithItsPictureThatOpensTheLauncher() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("bigImageURL", image("main_ad.png"));
        data.put("navigateURL", "https://example.com/news");
        data.put("imageURL", image("ad_en.png"));
        Notification n = receive("News", "Read this", data);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read this", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(dummy_activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://example.com/news", tap.getStringExtra("NOTI_URL"));
        assertEquals(image("ad_en.png"), tap.getStringExtra("NOTI_IMAGEURL"));
    }

    @Test
    public void messagesWithoutNotificationPictureOrLink() throws Exception {
        // A message with no title, body or data posts nothing. A big image that fails to load
        // drops the picture but keeps the notification. Without navigateURL there is no tap
        // intent.
        assertNull(receive(null, null, null));
        Map<String, String> data = new HashMap<>();
        data.put("bigImageURL", image("missing.png"));
        Notification n = receive("News", "Read this", data);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNull(n.contentIntent);
    }

    @Test
    public void newTokenIsSentForTheStoredAccount() throws Exception {
        registerUser("tom@example.com");
        // onNewToken sends the token for the account stored on the device, and the test idles
        // until the server holds it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        idleUntil(() -> "token-42".equals(server.account("tom@example.com").token));
    }

    private notification_activity notificationScreen() throws InterruptedException {
        // Given the tap extras, dummy_activity starts notification_activity, which follow returns.
        Robolectric.buildActivity(dummy_activity.class, new Intent(app, dummy_activity.class)
                .putExtra("NOTI_URL", "https://example.com/news").putExtra("NOTI_IMAGEURL", image("ad_en.png"))).setup();
        return follow(notification_activity.class);
    }

    @Test
    public void notificationScreenShowsTheImageAndOpensTheLink() throws Exception {
        notification_activity screen = notificationScreen();
        ImageView picture = screen.findViewById(R.id.imageview_main);
        // the image replaces the 96x96 placeholder once it is loaded
        idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() != 96);
        // Clicking the picture opens NOTI_URL in a view intent and closes the screen.
        picture.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationScreenCloses() throws Exception {
        notification_activity screen = notificationScreen();
        screen.findViewById(R.id.txtClose).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The system's connectivity change broadcast, with the network as given. */
    private void networkChanged(NetworkInfo network) {
        // A null network means there is no active connection. Idling the main looper lets the
        // broadcast receivers run before the caller checks dialogs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashRetriesWhenTheNetworkComesBack() throws Exception {
        // Started offline, splash shows a no-connection dialog. When the network returns, splash
        // dismisses the dialog and moves on to login.
        NetworkInfo network = offline();
        Robolectric.buildActivity(splash_activity.class, new Intent(app, splash_activity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noConnection = ShadowDialog.getLatestDialog();
        assertTrue(noConnection.isShowing());

        networkChanged(network);
        assertFalse(noConnection.isShowing());
        follow(login_activity.class);
    }

    @Test
    public void mainDropsItsNoConnectionDialogOnlyWhenConnected() throws Exception {
        main_activity main = openMain(registerUser("nic@example.com"));
        // nothing in the app shows this dialog on the main screen; it is public, so it is shown here
        main.showNoConnectionDialog();
        Dialog noConnection = ShadowDialog.getLatestDialog();
        NetworkInfo network = offline();
        // A broadcast with no active network leaves the dialog up; only one that carries a network
        // dismisses it.
        networkChanged(null);
        assertTrue(noConnection.isShowing());
        networkChanged(network);
        assertFalse(noConnection.isShowing());
    }
}
