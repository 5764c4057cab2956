/*
 * Drives the main screen through Robolectric against the stub server. Each test registers an
 * account, stores one weight entry and opens the main activity. The tests then check the bottom
 * bar's five pages, when the rating prompt appears, how server and AdMob ads behave, and the unit
 * and BMI-band helpers. Shared preferences carry state between steps: the rating counters are
 * written before the screen opens, and the ad failure counter FAIL_3 keeps growing across
 * activities because it lives in preferences and not in any one screen.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.Intent;

import com.talbetix.weight.tracker.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's bottom bar, rating prompt and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainPagesTestBase {

    /**
     * Each nav item swaps the page shown. The settings page has no caption, so its profile label
     * identifies it. Ending on the dashboard checks that its item is marked selected again.
     */
    @Test
    public void bottomBarSwapsTheFivePages() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        main_activity main = openMain(ann);

        assertEquals("Dashboard", text(page(main), R.id.txtCaption));
        assertEquals("Weight Graph", text(go(main, R.id.navi_chart), R.id.txtCaption));
        assertEquals("Today's Weight", text(go(main, R.id.navi_record), R.id.txtCaption));
        assertEquals("Weight Diary", text(go(main, R.id.navi_diary), R.id.txtCaption));
        assertEquals("Profile", text(go(main, R.id.navi_settings), R.id.txtProfile));
        assertEquals("Dashboard", text(go(main, R.id.navi_dashboard), R.id.txtCaption));
        assertTrue(main.findViewById(R.id.navi_dashboard).isSelected());
    }

    /**
     * Returns the rating dialog, recognised by its smile rating view, or null. The shadow's list
     * keeps every dialog ever shown, so the isShowing check skips ones no longer on screen.
     */
    private Dialog ratingPrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.smile_rating) != null) return d;
        }
        return null;
    }

    /**
     * There are three opens. A login count equal to the limit shows nothing. One above the limit
     * but marked rated also shows nothing. The same count with RATED back at 0 shows the prompt.
     * Each earlier screen is finished before the next one opens.
     */
    @Test
    public void ratingPromptOnlyAfterMoreLoginsThanTheLimitWhileUnrated() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);

        prefs().edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS).commit();
        openMain(ann).finish();
        assertNull(ratingPrompt());

        prefs().edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS + 1).putInt("RATED", 1).commit();
        openMain(ann).finish();
        assertNull(ratingPrompt());

        // Only RATED changes here; the login count stays as the previous step left it.
        prefs().edit().putInt("RATED", 0).commit();
        openMain(ann);
        assertNotNull(ratingPrompt());
    }

    @Test
    public void serverBottomAdIsShownCountedAndOpensItsPage() throws Exception {
        server.settings().setProperty("bottom_ad_image_url", "/images/bottom_ad.png");
        server.settings().setProperty("bottom_ad_nav_url", "/ads/bottom");
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        main_activity main = openMain(ann);

        // Impressions and clicks are reported to the server asynchronously, so the test idles
        // until each counter moves instead of checking at once.
        idleUntil(() -> ann.impressions == 1);
        main.findViewById(R.id.imageView).performClick();
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/ads/bottom", browser.getDataString());
        idleUntil(() -> ann.clicks == 1);
        assertEquals(0, prefs().getInt("FAIL_3", 0)); // no AdMob banner beside it
    }

    @Test
    public void bannerAndInterstitialEndInNoFill() throws Exception {
        // admob_full adds a full-screen ad request. Here both AdMob requests end in no fill, and
        // each one adds one to FAIL_3.
        server.settings().setProperty("admob_full", "true");
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        main_activity main = openMain(ann);
        idle();
        assertEquals(1, prefs().getInt("FAIL_3", 0)); // the banner; the dashboard asks for no interstitial
        go(main, R.id.navi_chart);
        idle();
        assertEquals(2, prefs().getInt("FAIL_3", 0)); // the interstitial, on a later page

        // With admob_full off, a new main screen moved to the chart page asks only for the banner.
        // The counter goes from 2 to 3, not to 4.
        server.settings().setProperty("admob_full", "false");
        main.finish();
        go(openMain(ann), R.id.navi_chart);
        idle();
        assertEquals(3, prefs().getInt("FAIL_3", 0)); // the banner only
    }

    /**
     * Worked values: 170 / 2.54 = 66.93 and 65 × 2.54 = 165.1 are both truncated. 70 kg gives
     * 154.3 lbs and 150 lbs gives 68.0 kg, each to one decimal. "72,5" shows that a comma is
     * accepted as the decimal point. -1.25 ends at -1.2, so halves go toward the larger value.
     */
    @Test
    public void conversionsAndBmiBandWeightsRoundAsTheCommentsSay() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        OnFragmentInteractionListener main = openMain(ann);

        assertEquals(66, main.onConvertCmToInch(170));       // 66.9 cut to 66
        assertEquals(165, main.onConvertInchToCm(65));       // 165.1 cut to 165
        assertEquals(154.3f, main.onConvertKgToLbs(70f), 0f);
        assertEquals(68.0f, main.onConvertLbsTokg(150f), 0f);
        assertEquals(72.5f, main.OnGetFloatValue("72,5"), 0f);
        assertEquals(-1.2f, main.OnGetRoundedFloatValue(-1.25f), 0f);
        // normal 18.5 to 24.9 and "obose" 29.9 to 34.9, at 170 cm
        assertEquals(53.5f, main.onGetMinWeightNormalKg(170), 0f);
        // At 1.70 m each band weight is BMI × 2.89: 18.5 gives 53.465 → 53.5, 24.9 gives 71.961 →
        // 72.0, 29.9 gives 86.411 → 86.4, and 34.9 gives 100.861 → 100.9.
        assertEquals(72.0f, main.onGetMaxWeightNormalKg(170), 0f);
        assertEquals(86.4f, main.onGetMinWeightOboseKg(170), 0f);
        assertEquals(100.9f, main.onGetMaxWeightOboseKg(170), 0f);
        assertEquals(117.9f, main.onGetMinWeightNormalLbs(170), 0f); // rounded once, after converting
        // Rounding only once matters here. 71.961 kg is about 158.65 lbs, which gives 158.6,
        // whereas converting the already rounded 72.0 kg would give 158.7.
        assertEquals(158.6f, main.onGetMaxWeightNormalLbs(170), 0f);
        assertEquals(190.5f, main.onGetMinWeightOboseLbs(170), 0f);
        assertEquals(222.4f, main.onGetMaxWeightOboseLbs(170), 0f);
    }
}
