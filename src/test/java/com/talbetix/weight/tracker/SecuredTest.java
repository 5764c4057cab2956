/*
 * Drives secured_activity, the gate between sign-in and the main screen, against the stub server,
 * and checks what it stores and where it sends the user. A valid account has its server flags and
 * settings written to the default preferences before main_activity opens. With CONNECT true, the
 * server's entries replace the local ones. A stale hash or a suspended account leads to
 * unauthorized_activity, whose text and buttons depend on the reason. A stopped server gives a
 * connection toast and starts nothing.
 */
package com.talbetix.weight.tracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The secured gate and the unauthorized screen. */
@RunWith(RobolectricTestRunner.class)
public class SecuredTest extends AppTestBase {

    /**
     * AppConfig's ad fields are static and outlive each test, so a value set during one test would
     * carry into the next; after every test they go back to "NA" and null.
     */
    @After
    public void resetAds() {
        AppConfig.MAIN_AD_IMAGE_URL = "NA";
        AppConfig.MAIN_AD_IMAGE = null;
    }

    /** Starts the gate as login (CONNECT false) or registration (CONNECT true) does. */
    private void gate(String email, String hash, boolean connect) {
        // setup() takes the activity through create, start and resume, so the gate starts its
        // request at once; callers then use follow to see which screen it opened.
        Robolectric.buildActivity(secured_activity.class, new Intent(app, secured_activity.class)
                .putExtra("EMAIL", email).putExtra("HASH", hash).putExtra("CONNECT", connect)).setup();
    }

    @Test
    public void gateStoresTheAccountSettingsAndOpensMain() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        ann.premium = true;
        // Server settings come back as preferences: "admob_full" becomes the boolean ADMOB_FULL
        // and "timeout" 1234 becomes the int TIMEOUT.
        server.settings().setProperty("admob_full", "true");
        server.settings().setProperty("timeout", "1234");
        openMain(ann);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each preference is read with the opposite of the expected value as its default, so an
        // assertion passes only if the gate really wrote the key.
        assertTrue(prefs.getBoolean("PREMIUM", false));
        assertFalse(prefs.getBoolean("PURCHASED", true));
        assertTrue(prefs.getBoolean("SYNC", false));
        assertTrue(prefs.getBoolean("ADMOB_FULL", false));
        assertEquals(1234, prefs.getInt("TIMEOUT", 0));
        // The share link must end in "=" followed by the account's referral code, so the code is
        // appended as the last query value.
        assertTrue(AppConfig.SHARE_LINK.endsWith("=" + ann.referralCode));
    }

    @Test
    public void purchasedSkipsTheAdAndConnectTakesTheServerEntries() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        ann.purchased = true;
        // The server offers a main ad image, yet a purchased account still goes straight to
        // main_activity.
        server.settings().setProperty("main_ad_image_url", "/images/main_ad.png");
        AppUtilDAO dao = new AppUtilDAO(app);
        // This local entry for 2024-01-02 is not on the server; after the connect, only the
        // server's 2024-03-04 entry (70.5 kg) remains, so CONNECT true replaces the local entries
        // rather than merging them.
        dao.InsertData(2024, 1, 2, 160, 63, 60.0, 132.3);
        StubServer.Entry entry = new StubServer.Entry();
        entry.year = 2024; entry.month = 3; entry.day = 4; entry.cm = 170; entry.inch = 67; entry.kg = 70.5; entry.lbs = 155.4;
        ann.entries.put(20240304, entry);

        gate(ann.email, ann.hash, true);
        follow(main_activity.class);
        assertEquals(1, dao.GetAllDataCards().size());
        assertEquals(70.5, dao.GetAllDataCards().get(0).getKg(), 0.01);
    }

    @Test
    public void wrongHashOpensUnauthorizedWhoseRegisterReturnsToLoginSignedOut() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        // A second createAccount for the same email issues a new hash, so the hash the device
        // still holds (ann.hash) no longer matches.
        server.createAccount("ann@example.com"); // re-registered elsewhere: a new hash
        // signed in to Google earlier, as login leaves it
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, ann.email));
        gate(ann.email, ann.hash, false);

        unauthorized_activity denied = follow(unauthorized_activity.class);
        View root = denied.getWindow().getDecorView();
        assertTrue(Screens.shows(root, app.getString(R.string.unauthorized_access)));
        assertTrue(Screens.shows(root, app.getString(R.string.unauthenticated_user)));
        // Register on the denied screen clears the local registration, signs out of Google and
        // returns to login, which then starts nothing on its own.
        denied.findViewById(R.id.btnRegister).performClick();
        login_activity login = follow(login_activity.class);
        assertFalse(new RegistrationUtilDAO(app).isRegistered());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Screens.shows(login.getWindow().getDecorView(), app.getString(R.string.label_sign_in)));
    }

    @Test
    public void suspendedInvalidAppAndNetworkError() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        server.setSuspended(ann.email, true);
        gate(ann.email, ann.hash, false);
        unauthorized_activity suspended = follow(unauthorized_activity.class);
        View root = suspended.getWindow().getDecorView();
        assertTrue(Screens.shows(root, app.getString(R.string.account_suspended)));
        assertTrue(Screens.shows(root, app.getString(R.string.invalid_user)));
        // For a suspended account the register button is hidden; only contact is offered.
        assertEquals(View.GONE, suspended.findViewById(R.id.layoutbtnRegister).getVisibility());
        // Contact opens a chooser around an ACTION_SEND mail whose subject is the suspension
        // title, and the denied screen finishes.
        suspended.findViewById(R.id.btnContact).performClick();
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.account_suspended), String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT)));
        assertTrue(suspended.isFinishing());

        // Built directly with REASON_DB 2, the screen shows the unauthorized-application texts,
        // independent of any server answer.
        unauthorized_activity invalidApp = Robolectric.buildActivity(unauthorized_activity.class,
                new Intent(app, unauthorized_activity.class).putExtra("REASON_DB", 2)).setup().get();
        assertTrue(Screens.shows(invalidApp.getWindow().getDecorView(), app.getString(R.string.unauthorized_application)));
        assertTrue(Screens.shows(invalidApp.getWindow().getDecorView(), app.getString(R.string.non_googleplay_user)));

        server.stop();
        gate(ann.email, ann.hash, false);
        // The toast appears only after the failed request, not at once, so the test waits for it
        // before checking its text.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.check_connection), toastText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
