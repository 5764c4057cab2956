/*
 * Checks the ways registration_activity turns a registration down, without completing one. It
 * opens the screen with a Google account that has only an email. It then presses Register three
 * times: with empty names and birth date, with the fields filled but offline, and online with the
 * registration URL aimed at an endpoint that refuses. The test then confirms that nothing was
 * registered: no local registration, no started activity and no account on the stub server.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration's checks: empty fields, no network, the server refusing. (The registration itself: JourneyTest.) */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestBase {

    @Test
    public void emptyFieldsOfflineAndRefusal() throws Exception {
        // an account without names, as login hands it over
        GoogleSignInAccount account = new GoogleSignInAccount("ann@example.com", null, null, null);
        registration_activity reg = Robolectric.buildActivity(registration_activity.class,
                new Intent(app, registration_activity.class).putExtra("google_account", account)).setup().get();
        EditText first = reg.findViewById(R.id.etxtfisrtname);
        EditText last = reg.findViewById(R.id.etxtlastname);
        EditText dob = reg.findViewById(R.id.etxtdob);
        // Each empty field gets the reg_empty error. The email comes from the Google account, so
        // it has none.
        reg.findViewById(R.id.btnRegister).performClick();
        String required = app.getString(R.string.reg_empty);
        assertEquals(required, String.valueOf(first.getError()));
        assertEquals(required, String.valueOf(last.getError()));
        assertEquals(required, String.valueOf(dob.getError()));
        assertNull(((EditText) reg.findViewById(R.id.etxtmail)).getError());

        first.setText("Ann");
        last.setText("Lee");
        JourneyTest.pickBirthDate(reg);
        NetworkInfo network = offline();
        reg.findViewById(R.id.btnRegister).performClick();
        Dialog noConnection = ShadowDialog.getLatestDialog();
        assertTrue(Screens.shows(noConnection.getWindow().getDecorView(), app.getString(R.string.no_connection)));
        noConnection.findViewById(R.id.btnCancel).performClick();
        assertFalse(noConnection.isShowing());

        // a refusal {success:false, info}: the info endpoint gives one for an unknown account
        online(network);
        String registration = AppConfig.URL_REGISTRATION;
        // URL_REGISTRATION is a static field, so finally undoes the swap even if the wait fails,
        // keeping later requests on the real URL.
        AppConfig.URL_REGISTRATION = AppConfig.URL_GET_INFO;
        try {
            reg.findViewById(R.id.btnRegister).performClick();
            // Waits until a dialog other than the no-connection one has been shown and closed
            // again, the sign that the request has been answered.
            idleUntil(() -> ShadowDialog.getLatestDialog() != noConnection && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppConfig.URL_REGISTRATION = registration;
        }
        // The server's info text appears as the toast.
        assertEquals("Wrong email or hash", toastText());
        assertFalse(new RegistrationUtilDAO(app).isRegistered());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.account("ann@example.com"));
    }
}
