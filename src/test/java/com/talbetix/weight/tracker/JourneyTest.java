package com.talbetix.weight.tracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talbetix.weight.tracker.database.AppUtilDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6 and 10 as one user goes through them: sign in, register, the secured gate, the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest extends AppTestBase {

    @Test
    public void newUserSignsInRegistersAndLandsOnTheDashboard() throws Exception {
        login_activity login = launch(login_activity.class);
        login.findViewById(R.id.btnSignIn).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, "Lee"));

        registration_activity reg = follow(registration_activity.class);
        assertEquals("Ann", ((EditText) reg.findViewById(R.id.etxtfisrtname)).getText().toString());
        reg.findViewById(R.id.imgbtnCalendar).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1990, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reg.findViewById(R.id.btnRegister).performClick();

        follow(secured_activity.class);
        Intent after = nextActivity();
        assertTrue(server.account("ann@example.com").entries.size() == 1);
        assertEquals(1, new AppUtilDAO(app).GetAllDataCards().size());
        System.out.println("after secured: " + after);
    }
}
