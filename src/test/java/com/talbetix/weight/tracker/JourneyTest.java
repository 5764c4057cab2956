/*
 * Takes a new user under Robolectric from the login screen through Google sign-in, registration,
 * the secured gate and the stored ad to the main screen, against the stub server. The account
 * picker's answer is fed back by hand as an activity result. Each following screen is built with
 * follow or buildActivity from the intent the previous one started. On the way it checks what
 * registration sent to the server, the hash stored locally, the ad list and image fetched while
 * registration was open, and the single local entry left afterwards.
 */
package com.talbetix.weight.tracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.DataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a new user goes through: sign in, register, the secured gate, the stored ad, main. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest extends AppTestBase {

    /** Picks 20 May 1990 in the registration screen's birth date picker. */
    static void pickBirthDate(registration_activity reg) {
        // The calendar button opens a DatePickerDialog, read back as the latest dialog.
        reg.findViewById(R.id.imgbtnCalendar).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so 4 is May.
        birth.updateDate(1990, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newUserSignsInRegistersAndReachesMainThroughTheStoredAd() throws Exception {
        login_activity login = launch(login_activity.class);
        login.findViewById(R.id.btnSignIn).performClick();
        // The sign-in tap starts the account picker for a result; clearing the started list makes
        // nextActivity later see only screens opened after sign-in.
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        // The names come back in the extras; the first name is expected pre-filled in
        // registration.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Lee"));

        registration_activity reg = follow(registration_activity.class);
        assertEquals("Ann", ((EditText) reg.findViewById(R.id.etxtfisrtname)).getText().toString());
        // on opening, the screen stored the server's ad list and the page-1 image of the language
        AppUtilDAO dao = new AppUtilDAO(app);
        // The ad image is fetched asynchronously, so the test idles until it is stored; its URL
        // points at the stub server's port.
        idleUntil(() -> dao.GetImage("en", 1) != null);
        assertEquals("http://127.0.0.1:" + server.port() + "/images/ad_en.png", dao.GetImageUrl("en", 1));

        pickBirthDate(reg);
        ((SeekBar) reg.findViewById(R.id.seekbarHeight)).setProgress(80);
        ((SeekBar) reg.findViewById(R.id.seekbarWeight)).setProgress(60);
        // Height progress 80 and weight progress 60 are expected to reach the server as 170 cm and
        // 70 kg, as checked below.
        reg.findViewById(R.id.btnRegister).performClick();

        // Registration opens secured_activity with CONNECT true.
        Intent gate = nextActivity();
        assertEquals(secured_activity.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.getBooleanExtra("CONNECT", false));
        // The stub server records the birth year and the first entry of the new account.
        StubServer.Account ann = server.account("ann@example.com");
        assertEquals(1990, ann.birthyear);
        StubServer.Entry sent = ann.entries.firstEntry().getValue();
        assertEquals(170, sent.cm);
        assertEquals(70.0, sent.kg, 0.01);
        // The hash stored locally must match the server's.
        assertEquals(ann.hash, new RegistrationUtilDAO(app).GetHash());

        // The gate is built from the captured intent and leads to the ad screen.
        Robolectric.buildActivity(secured_activity.class, gate).setup();
        advertiesment_activity ad = follow(advertiesment_activity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewById(R.id.imageview_main)).getDrawable()).getBitmap());
        // Closing the ad opens the main screen.
        ad.findViewById(R.id.txtClose).performClick();
        follow(main_activity.class);

        // Registration leaves exactly one local entry, carrying the registered height.
        List<DataItem> local = dao.GetAllDataCards();
        assertEquals(1, local.size());
        assertEquals(170, local.get(0).getCm());
    }
}
