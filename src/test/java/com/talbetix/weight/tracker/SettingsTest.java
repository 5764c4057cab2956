/*
 * Checks the settings page of main_activity: which screen or intent each row starts, and how the
 * server's premium and purchased flags show or hide the lock and the premium blocks. It also
 * covers the BMI info text, the rating dialog, share and more apps. Each test signs up an account
 * on the stub server, opens main through the gate and switches to the settings page. Started
 * activities are read one at a time from Robolectric's queue of started intents.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page, BMI info, the rating dialog, share and more apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /** The main screen with the settings page chosen on the bottom bar. */
    private main_activity settings(StubServer.Account account) throws InterruptedException {
        main_activity main = openMain(account);
        main.findViewById(R.id.navi_settings).performClick();
        // The page switch runs on the main looper, so the looper is idled before the page's views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view and returns the activity the app started then (null if none). */
    private Intent tap(main_activity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap sees only
        // its own start; it returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private String started(main_activity main, int id) {
        // Fails with a NullPointerException when the tap starts no activity; use tap for rows that
        // may start nothing.
        return tap(main, id).getComponent().getClassName();
    }

    @Test
    public void settingsRowsOpenTheirScreensForAPremiumUser() throws Exception {
        StubServer.Account account = registerUser("pia@example.com");
        account.premium = true;
        main_activity main = settings(account);

        // For a premium account the lock icon is gone, yet the premium block still shows because
        // purchased is false.
        assertEquals(View.GONE, main.findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPremium).getVisibility());
        assertEquals(bmi_activity.class.getName(), started(main, R.id.txtBMI));
        assertEquals(profile_activity.class.getName(), started(main, R.id.imgProfile));
        assertEquals(reminder_activity.class.getName(), started(main, R.id.txtReminders));
        assertEquals(units_activity.class.getName(), started(main, R.id.txtUnits));
        assertEquals(change_language_activity.class.getName(), started(main, R.id.txtLanguage));
        assertEquals(premium_activity.class.getName(), started(main, R.id.txtPremium));
        assertEquals(export_activity.class.getName(), started(main, R.id.txtExport));
        assertEquals(feedback_activity.class.getName(), started(main, R.id.txtFeedback));
        // Share and more apps start intents without a component, so their actions are compared
        // instead of class names.
        assertEquals(Intent.ACTION_CHOOSER, tap(main, R.id.txtShare).getAction());
        assertEquals(Intent.ACTION_VIEW, tap(main, R.id.txtMoreapps).getAction());
        main.findViewById(R.id.txtRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lockExportAndPremiumBlocksFollowTheServersFlags() throws Exception {
        StubServer.Account account = registerUser("max@example.com");
        main_activity main = settings(account);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPremiumBottom).getVisibility());
        // Without premium, export starts nothing and only shows a toast.
        assertNull(tap(main, R.id.imgExport));
        assertEquals("This feature is available in Premium only", toastText());

        // The flags change on the server, so main is opened again through the gate to pick them
        // up. With both flags set, the lock and both premium blocks are hidden.
        account.premium = true;
        account.purchased = true;
        main = settings(account);
        assertEquals(View.GONE, main.findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPremium).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPremiumBottom).getVisibility());
    }

    @Test
    public void bmiInfoShowsTheHtmlText() throws Exception {
        main_activity main = settings(registerUser("bo@example.com"));
        main.findViewById(R.id.imgBMI).performClick();
        bmi_activity bmi = follow(bmi_activity.class);
        assertEquals("About BMI", ((TextView) bmi.findViewById(R.id.txtTitle)).getText().toString());
        // The BMI page is loaded as HTML through loadDataWithBaseURL, so its text is read from the
        // WebView shadow's last call.
        String html = shadowOf((WebView) bmi.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>What is BMI?</h3>"));
    }

    @Test
    public void topFaceRatesInTheStore() throws Exception {
        main_activity main = settings(registerUser("rae@example.com"));
        Dialog rate = rateDialog(main);
        face(rate, 4);
        rate.findViewById(R.id.btnRateIt).performClick();
        // Face index 4 rates in the store: a market: link with the app's package id. It also shows
        // a toast, closes the dialog and sets RATED to 1.
        assertEquals(Uri.parse("market://details?id=com.talbetix.weight.tracker"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals("Please rate us on Google Play", toastText());
        assertFalse(rate.isShowing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("RATED", 0));
    }

    @Test
    public void ratingWithoutStoreLowerFacesAndLater() throws Exception {
        main_activity main = settings(registerUser("ray@example.com"));
        // no store app: only a browser answers, so market: links fail
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talbetix.weight.tracker"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that nothing resolves throws. The market:
        // link fails, and the app falls back to the web store URL the browser answers.
        shadowOf(app).checkActivities(true);
        Dialog rate = rateDialog(main);
        face(rate, 3);
        rate.findViewById(R.id.btnlayout_RateIt).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(false);

        rate = rateDialog(main);
        // A lower face (index 2) opens feedback_activity instead of the store.
        face(rate, 2);
        rate.findViewById(R.id.btnRateIt).performClick();
        assertEquals(feedback_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // RATE_LOGINS is set to 9 so that Later has a count to reset; reading with default -1
        // proves it wrote 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("RATE_LOGINS", 9).commit();
        rate = rateDialog(main);
        rate.findViewById(R.id.btnLater).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("RATE_LOGINS", -1));
    }

    private Dialog rateDialog(main_activity main) {
        main.findViewById(R.id.txtRate).performClick();
        // Each tap on the rate row opens a new dialog, and ShadowDialog returns the latest one.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The face is picked by its child index inside the smile_rating layout.
     */
    private void face(Dialog rate, int face) {
        ((ViewGroup) rate.findViewById(R.id.smile_rating)).getChildAt(face).performClick();
    }

    @Test
    public void shareSendsTheLinkAndMoreAppsOpensTheDeveloperPage() throws Exception {
        StubServer.Account account = registerUser("sam@example.com");
        main_activity main = settings(account);
        Intent chooser = tap(main, R.id.imgShare);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends in "/invite?referrer=" plus the account's referral code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite?referrer=" + account.referralCode));
        Intent dev = tap(main, R.id.imgMoreapps);
        assertEquals(Intent.ACTION_VIEW, dev.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", dev.getDataString());
    }
}
