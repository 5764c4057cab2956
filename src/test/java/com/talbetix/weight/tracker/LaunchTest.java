/*
 * Tests the launcher dummy_activity, the splash screen and the maintenance screen under
 * Robolectric with the stub server. The launcher is checked for reading the saved language, taking
 * a referrer from a link, setting topic subscriptions, and routing notification extras either to a
 * browser view or to notification_activity. The splash tests cover language and launch counters,
 * the offline dialog with its retry on a connectivity broadcast, and the routes to maintenance
 * when the server is down, replies with something else, or cannot be reached. Static AppConfig
 * fields changed here are put back in @After or finally.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talbetix.weight.tracker.app.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher's routing, the splash screen and the maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @After
    public void resetReferrer() {
        // REFERRER is static and set by the launcher, so it is cleared after each test.
        AppConfig.REFERRER = "";
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns null for an intent with no component, such as an ACTION_VIEW intent.
     */
    private String component(Intent intent) {
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherLoadsLanguageTopicsAndReferrerThenOpensSplash() throws Exception {
        // Saves "de" and subscribes to "en" first; the launcher is expected to drop "en" and
        // subscribe to "global" and "de".
        prefs().edit().putString("LANG_CODE", "de").commit();
        FirebaseMessaging.getInstance().subscribeToTopic("en");
        // The referrer sits in the query of the URL nested in the link parameter; ABC123 is
        // expected in AppConfig.REFERRER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("https://weight.page.link/?link=https://weight.example/invite?referrer=ABC123"));
        Robolectric.buildActivity(dummy_activity.class, launch).setup();

        assertEquals(splash_activity.class.getName(), component(nextActivity()));
        assertEquals("de", AppConfig.LANGUAGE_CODE);
        assertEquals("ABC123", AppConfig.REFERRER);
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains("global") && topics.contains("de"));
        assertFalse(topics.contains("en"));
    }

    @Test
    public void notificationExtrasOpenTheLinkOrTheNotificationScreen() throws Exception {
        // With only NOTI_URL, the launcher opens the URL with ACTION_VIEW and finishes.
        Intent link = new Intent(app, dummy_activity.class).putExtra("NOTI_URL", "https://weight.example/news");
        dummy_activity router = Robolectric.buildActivity(dummy_activity.class, link).setup().get();
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://weight.example/news", view.getDataString());
        assertTrue(router.isFinishing());

        // Adding NOTI_IMAGEURL sends the launcher to notification_activity instead, with both
        // extras passed on.
        Robolectric.buildActivity(dummy_activity.class,
                new Intent(link).putExtra("NOTI_IMAGEURL", "http://127.0.0.1/images/news.png")).setup();
        Intent screen = nextActivity();
        assertEquals(notification_activity.class.getName(), component(screen));
        assertEquals("https://weight.example/news", screen.getStringExtra("NOTI_URL"));
        assertEquals("http://127.0.0.1/images/news.png", screen.getStringExtra("NOTI_IMAGEURL"));
    }

    @Test
    public void splashInSavedLanguageCountsTheLaunchAndOpensLogin() throws Exception {
        // Four earlier launches are saved; the splash is expected to raise NO_OF_LOGS to 5 and
        // RATE_LOGINS to 1.
        prefs().edit().putString("LANG_CODE", "de").putInt("NO_OF_LOGS", 4).commit();
        launch(splash_activity.class);
        login_activity login = follow(login_activity.class);

        // The sign-in label is expected in German, the saved language.
        assertEquals("Mit Google anmelden", ((TextView) login.findViewById(R.id.btnSignIn)).getText().toString());
        assertEquals(5, prefs().getInt("NO_OF_LOGS", 0));
        assertEquals(1, prefs().getInt("RATE_LOGINS", 0));
    }

    @Test
    public void splashOfflineAsksForConnectionAndRetriesOnReconnect() throws Exception {
        // offline() returns the network so that online() can restore it later.
        NetworkInfo network = offline();

        splash_activity closed = launch(splash_activity.class);
        // The dialog appears after an asynchronous check, so the test idles until one exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.shows(dialog.getWindow().getDecorView(), "No internet connection"));
        // Cancel finishes the splash.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(closed.isFinishing());

        launch(splash_activity.class);
        // A second launch is expected to show a new dialog, distinct from the first.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog retry = ShadowDialog.getLatestDialog();
        // OK opens the wireless settings and leaves the dialog showing.
        retry.findViewById(R.id.btnOK).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextActivity().getAction());
        assertTrue(retry.isShowing());

        // Once connected, the broadcast makes the splash go on to login and dismiss the dialog.
        online(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(login_activity.class.getName(), component(nextActivity()));
        assertFalse(retry.isShowing());
    }

    @Test
    public void serverDownOrBadReplyOpensMaintenanceWhoseExitClosesIt() throws Exception {
        // The stub server reports itself down, so the splash is expected to open maintenance.
        server.settings().setProperty("server_up", "false");
        launch(splash_activity.class);
        maintainance_activity maintenance = follow(maintainance_activity.class);
        maintenance.findViewById(R.id.btnExit).performClick();
        assertTrue(maintenance.isFinishing());

        server.settings().setProperty("server_up", "true");
        // The service URL is static; it is saved here and restored in finally.
        String service = AppConfig.URL_SERVICE_AVAILABLE;
        AppConfig.URL_SERVICE_AVAILABLE = "http://127.0.0.1:" + server.port() + "/images/ad_en.png"; // answers a PNG
        try {
            launch(splash_activity.class);
            // A reply that is not the expected answer also leads to maintenance.
            assertEquals(maintainance_activity.class.getName(), component(nextActivity()));
            AppConfig.URL_SERVICE_AVAILABLE = "http://127.0.0.1:1/"; // nothing answers: the request fails
            launch(splash_activity.class);
            assertEquals(maintainance_activity.class.getName(), component(nextActivity()));
        } finally {
            AppConfig.URL_SERVICE_AVAILABLE = service;
        }
        // None of these launches counts: NO_OF_LOGS stays 0.
        assertEquals(0, prefs().getInt("NO_OF_LOGS", 0));
    }
}
