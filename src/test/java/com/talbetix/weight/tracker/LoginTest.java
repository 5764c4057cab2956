/*
 * Tests login_activity against the stub server. A registered account signs in and goes through the
 * secured gate to the main screen. A different account is refused with a toast and left signed
 * out, and an offline tap shows the no-connection toast without starting a screen. A language row
 * saves its code. signIn stands in for the Google account picker, answering its result intent with
 * only an email.
 */
package com.talbetix.weight.tracker;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbetix.weight.tracker.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login screen. (An unregistered account going on to registration: JourneyTest.) */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** Taps sign-in and answers the account picker with the given account. */
    private void signIn(login_activity login, String email) {
        // The tap starts the account picker for a result.
        login.findViewById(R.id.btnSignIn).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // Clearing the started list leaves nextActivity with only the screens opened after
        // sign-in.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
    }

    @Test
    public void registeredUserSignsInAndReachesMain() throws Exception {
        // registerUser sets up an account on the server and on the device.
        StubServer.Account ann = registerUser("ann@example.com");
        login_activity login = launch(login_activity.class);
        signIn(login, "ann@example.com");

        // A known account opens the gate with the server's hash and CONNECT false, unlike
        // registration's true.
        Intent gate = nextActivity();
        assertEquals(secured_activity.class.getName(), gate.getComponent().getClassName());
        assertEquals(ann.hash, gate.getStringExtra("HASH"));
        assertFalse(gate.getBooleanExtra("CONNECT", true));
        // Building the gate from that intent leads to the main screen.
        Robolectric.buildActivity(secured_activity.class, gate).setup();
        follow(main_activity.class);
    }

    @Test
    public void otherAccountOfflineAndLanguageRows() throws Exception {
        registerUser("ann@example.com");
        login_activity login = launch(login_activity.class);

        // The account differs from the registered one: the toast names the registered email, the
        // user is signed out and no screen opens.
        signIn(login, "bob@example.com");
        assertEquals(app.getString(R.string.differenct_login, "ann@example.com"), toastText());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Offline, a tap only shows the no-connection toast.
        offline();
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals(app.getString(R.string.no_connection), toastText());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The French row saves "fr" both in the preferences and in AppConfig.LANGUAGE_CODE.
        login.findViewById(R.id.layout_fr).performClick();
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("LANG_CODE", null));
        assertEquals("fr", AppConfig.LANGUAGE_CODE);
    }
}
