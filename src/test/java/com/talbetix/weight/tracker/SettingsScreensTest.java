/*
 * Opens the profile, units, language and feedback screens from the settings page of main_activity.
 * Each test checks what the screen shows, what reaches the stub server and what is kept in the
 * local database or preferences. The profile and feedback tests also go through the refusals in
 * order: empty input is caught before any request, then offline, then a server rejection caused by
 * changing the account's hash. The units and language tests check the effect back on
 * main_activity, including a full restart through splash, login and the gate.
 */
package com.talbetix.weight.tracker;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, units, language and feedback, each opened from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppTestBase {

    @Test
    public void profileShowsTheUserAndSavesAnEditTheServerAccepted() throws Exception {
        StubServer.Account account = registerUser("ann@example.com");
        // The profile form is filled from the registered account: names, email, birth date, gender
        // and country.
        profile_activity profile = fromSettings(openMain(account), R.id.txtProfile, profile_activity.class);
        assertEquals("Ann", text(profile, R.id.etxtfisrtname));
        assertEquals("ann@example.com", text(profile, R.id.etxtmail));
        assertEquals("1990-05-20", text(profile, R.id.etxtdob));
        assertTrue(((RadioButton) profile.findViewById(R.id.rbfemale)).isChecked());
        assertEquals("Germany", text(profile, R.id.textCountry));

        ((EditText) profile.findViewById(R.id.etxtfisrtname)).setText("Anna");
        profile.findViewById(R.id.btnUpdate).performClick();
        // The server has to hold the new first name before the local user is checked, and the
        // untouched country must still be Germany.
        idleUntil(() -> "Anna".equals(server.account("ann@example.com").firstname));
        assertEquals("Germany", account.country);
        // The local database is updated only after the server accepts the edit, so this waits for
        // it too.
        idleUntil(() -> "Anna".equals(new RegistrationUtilDAO(app).GetUser().getFirstname()));
        assertEquals("Profile updated successfully", toastText());
    }

    @Test
    public void profileRefusesEmptyFieldsOfflineAndAServerRefusal() throws Exception {
        StubServer.Account account = registerUser("ann@example.com");
        // The profile icon opens the same screen as the text row used in the test above.
        profile_activity profile = fromSettings(openMain(account), R.id.imgProfile, profile_activity.class);
        EditText first = profile.findViewById(R.id.etxtfisrtname);
        EditText last = profile.findViewById(R.id.etxtlastname);
        first.setText("");
        last.setText("");
        // Both empty fields get their own error, and no toast is expected here.
        profile.findViewById(R.id.btnUpdate).performClick();
        assertEquals("This field is required", first.getError().toString());
        assertEquals("This field is required", last.getError().toString());

        first.setText("Anna");
        last.setText("Lee");
        NetworkInfo network = offline();
        // The layout around the update button triggers the same update. The offline toast is
        // checked without waiting, so the refusal happens before any request.
        profile.findViewById(R.id.layoutbtnUpdate).performClick();
        assertEquals("Please check your internet connection", toastText());

        online(network);
        // A changed hash on the server makes it reject the request; neither the local user nor the
        // server account keeps "Anna".
        account.hash = "changed";
        profile.findViewById(R.id.btnUpdate).performClick();
        idleUntil(() -> toastText().equals("Wrong email or hash"));
        assertEquals("Ann", new RegistrationUtilDAO(app).GetUser().getFirstname());
        assertEquals("Ann", account.firstname);
    }

    @Test
    public void unitsAreSavedAtEachChangeAndTheDashboardShowsThem() throws Exception {
        StubServer.Account account = registerUser("uwe@example.com");
        Calendar today = Calendar.getInstance();
        // An entry for today gives the dashboard something to show. Calendar months count from 0,
        // hence the +1.
        new AppUtilDAO(app).InsertData(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 170, 66, 70.0, 154.3);
        main_activity main = openMain(account);
        assertEquals("kg", text(main, R.id.txtwUnit));
        units_activity units = fromSettings(main, R.id.txtUnits, units_activity.class);
        assertTrue(((RadioButton) units.findViewById(R.id.rbCm)).isChecked());
        assertTrue(((RadioButton) units.findViewById(R.id.rbkg)).isChecked());

        // Each radio tap saves at once: lbs sets wUnit to 1 while hUnit stays 0 until feet is
        // chosen. Back just finishes the screen, with no separate save step.
        units.findViewById(R.id.rblbs).performClick();
        assertEquals(1, new RegistrationUtilDAO(app).GetUser().getwUnit());
        assertEquals(0, new RegistrationUtilDAO(app).GetUser().gethUnit());
        units.findViewById(R.id.rbFt).performClick();
        assertEquals(1, new RegistrationUtilDAO(app).GetUser().gethUnit());
        units.findViewById(R.id.imgback).performClick();
        assertTrue(units.isFinishing());

        main.findViewById(R.id.navi_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard shows the stored lbs value 154.3 rather than converting 70 kg. It formats
        // 66 inches as 5' 6" (5 × 12 + 6 = 66).
        assertEquals("lbs", text(main, R.id.txtwUnit));
        assertEquals("154.3", text(main, R.id.txtWeight));
        assertEquals("5' 6\"", text(main, R.id.txtHeight));
    }

    @Test
    public void choosingDeutschRestartsTheAppInGerman() throws Exception {
        StubServer.Account account = registerUser("dora@example.com");
        // the user signed in with Google earlier; the account is remembered
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "dora@example.com"));
        change_language_activity lang = fromSettings(openMain(account), R.id.txtLanguage, change_language_activity.class);
        lang.findViewById(R.id.txt_de).performClick();
        // Change stores LANG_CODE "de" and finishes the screen. The remembered Google account lets
        // the restart pass through splash, login and the gate to main without any user input.
        lang.findViewById(R.id.btnChange).performClick();
        assertTrue(lang.isFinishing());
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(app).getString("LANG_CODE", ""));

        follow(splash_activity.class);
        follow(login_activity.class);
        follow(secured_activity.class);
        main_activity main = follow(main_activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Übersicht", text(main, R.id.txtCaption));
        main.findViewById(R.id.navi_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Standardeinheiten", text(main, R.id.txtUnits));
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        StubServer.Account account = registerUser("fay@example.com");
        feedback_activity feedback = fromSettings(openMain(account), R.id.txtFeedback, feedback_activity.class);
        ((EditText) feedback.findViewById(R.id.etxtFeedback)).setText("Nice app");
        feedback.findViewById(R.id.btnSend).performClick();
        // The screen finishes only after the server accepts the text, so the test waits for that
        // before reading the stored feedback.
        idleUntil(feedback::isFinishing);
        assertEquals("Nice app", account.feedback.get(0));
        assertEquals("Thank you for your feedback", toastText());
    }

    @Test
    public void feedbackRefusesEmptyTextOfflineAndAServerRefusal() throws Exception {
        StubServer.Account account = registerUser("fay@example.com");
        feedback_activity feedback = fromSettings(openMain(account), R.id.imgFeedback, feedback_activity.class);
        // Empty text is refused with a toast, before the network is even checked.
        feedback.findViewById(R.id.layoutbtnSend).performClick();
        assertEquals("Please write your feedback", toastText());

        ((EditText) feedback.findViewById(R.id.etxtFeedback)).setText("Nice app");
        NetworkInfo network = offline();
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals("Please check your internet connection", toastText());

        online(network);
        // With the hash changed, the server refuses: the error toast shows, the screen stays open
        // and the account stores no feedback.
        account.hash = "changed";
        feedback.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> toastText().equals("An error occurred. Please try again."));
        assertFalse(feedback.isFinishing());
        assertTrue(account.feedback.isEmpty());
    }
}
