/*
 * Tests the full-screen ad screen that the secured gate opens when the stub server has a main ad
 * set. Each test registers a user whose server settings carry an ad image path and a link path.
 * The test passes the gate with that account's email and hash, then launches the ad screen from
 * the intent the gate started. The tests cover three paths: waiting out the timeout, tapping
 * through to the link, and closing or failing to load the image. Every path ends by starting the
 * main screen. After each test the static ad fields in AppConfig are put back to "NA" and null, so
 * a loaded ad cannot leak into the next test.
 */
package com.talbetix.weight.tracker;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talbetix.weight.tracker.app.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen ad the secured gate opens with the server's main ad. (The stored page-1 ad: JourneyTest.) */
@RunWith(RobolectricTestRunner.class)
public class AdTest extends AppTestBase {
    private StubServer.Account ann;

    @Before
    public void mainAd() {
        // The paths are relative: the tap test expects the link opened as the loopback server's
        // address with "/ads/main" appended.
        server.settings().setProperty("main_ad_image_url", "/images/main_ad.png");
        server.settings().setProperty("main_ad_nav_url", "/ads/main");
        ann = registerUser("ann@example.com");
    }

    @After
    public void resetAds() {
        AppConfig.MAIN_AD_IMAGE_URL = "NA";
        AppConfig.MAIN_AD_NAV_URL = "NA";
        AppConfig.MAIN_AD_IMAGE = null;
    }

    /** Passes the secured gate as login does; returns the ad screen's intent. */
    private Intent gate() throws InterruptedException {
        // Same extras as openMain in the base class, so the gate behaves as it does after login.
        Robolectric.buildActivity(secured_activity.class, new Intent(app, secured_activity.class)
                .putExtra("EMAIL", ann.email).putExtra("HASH", ann.hash).putExtra("CONNECT", false)).setup();
        Intent ad = nextActivity();
        // With a main ad configured, the gate must start the ad screen rather than main.
        assertEquals(advertiesment_activity.class.getName(), ad.getComponent().getClassName());
        return ad;
    }

    @Test
    public void mainAdShowsLogsAnImpressionAndOpensMainAfterTheTimeout() throws Exception {
        // Set on the server before gate() runs, so the ad screen's wait before opening main comes
        // from this value.
        server.settings().setProperty("timeout", "1500");
        advertiesment_activity ad = Robolectric.buildActivity(advertiesment_activity.class, gate()).setup().get();
        // Right after setup nothing has been started yet, so main must not open before the
        // timeout.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A bitmap on the image view means the ad image was fetched from the stub server and
        // decoded.
        assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.imageview_main)).getDrawable()).getBitmap());
        // The impression is counted on the server account; idleUntil polls because the reply
        // arrives on another thread.
        idleUntil(() -> ann.impressions == 1);
        assertEquals(main_activity.class.getName(), nextActivity().getComponent().getClassName());
        // Waiting out the timeout must not count as a click.
        assertEquals(0, ann.clicks);
    }

    @Test
    public void tapOpensTheLinkAndLogsAClickThenMainOnReturn() throws Exception {
        ActivityController<advertiesment_activity> ad = Robolectric.buildActivity(advertiesment_activity.class, gate()).setup();
        ad.get().findViewById(R.id.imageview_main).performClick();
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/ads/main", browser.getDataString());
        idleUntil(() -> ann.clicks == 1);
        // Walking the activity through pause, stop, restart and resume plays the return from the
        // browser, which is when main opens.
        ad.pause().stop().restart().start().resume();
        assertEquals(main_activity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void closeOrNoImageOpensMainAtOnce() throws Exception {
        advertiesment_activity ad = Robolectric.buildActivity(advertiesment_activity.class, gate()).setup().get();
        ad.findViewById(R.id.txtClose).performClick();
        // Close starts main at once, so the test reads the started intent without waiting.
        assertEquals(main_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This path is not served, so the ad screen starts main during setup, without a tap or
        // timeout.
        server.settings().setProperty("main_ad_image_url", "/images/missing.png");
        Robolectric.buildActivity(advertiesment_activity.class, gate()).setup();
        assertEquals(main_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
