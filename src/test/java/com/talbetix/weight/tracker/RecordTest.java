/*
 * Tests the record page of the main screen, where rulers set today's height and weight and Add
 * logs them. Each test seeds one entry for the registered account, opens the page, drags rulers
 * and presses Add. It then reads the stub server's entry under key(0) and the local database.
 * Saving meets several checks here: a height below the recorded one, no connection, a server
 * refusal, and a confirmation when today already has an entry. The SYNC preference decides whether
 * a save reaches the server.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.view.View;

import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Today's height and weight on the record page, and its rulers. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends MainPagesTestBase {

    /**
     * The seeded entry is not for today, so Add saves without asking. Ruler steps are 0.1 kg, so
     * 23 steps take 70.0 to 72.3. The server entry gets 72.3 kg ≈ 159.4 lbs, and 170 cm ≈ 66.9 in
     * truncated to 66. The page then switches to the diary.
     */
    @Test
    public void dragOnTheKgRulerAndAddLogsTodaysWeight() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 1, 170, 70f);
        main_activity main = openMain(ann);

        View record = go(main, R.id.navi_record);
        assertEquals("170 cm", text(record, R.id.txt_Height));
        assertEquals("70.0 kg", text(record, R.id.txt_Weight));
        drag(record.findViewById(R.id.ruler_weightpickerkg), 23);
        assertEquals("72.3 kg", text(record, R.id.txt_Weight));
        record.findViewById(R.id.btnAdd).performClick();

        awaitToast("Weight added successfully");
        StubServer.Entry today = ann.entries.get(key(0));
        assertEquals(72.3, today.kg, 1e-6);
        assertEquals(159.4, today.lbs, 1e-6);
        assertEquals(170, today.cm);
        assertEquals(66, today.inch);
        assertEquals("Weight Diary", text(page(main), R.id.txtCaption));
        assertEquals(72.3f, new AppUtilDAO(app).GetLatestData().getKg(), 0f);
    }

    @Test
    public void ftAndLbsRulersReportFeetInchesAndTenths() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        // Storing these fields switches the account to feet and pounds, as the units displayed
        // below show.
        new RegistrationUtilDAO(app).UpdateUnits(new User("Ann", "Lee", "Female", "Germany", 1990, 5, 20, 1, 1, ann.email, ann.hash));
        entry(ann, 1, 170, 70f);
        main_activity main = openMain(ann);

        View record = go(main, R.id.navi_record);
        // 170 cm is 66 in, shown as 5' 6". Two ruler steps add an inch each, giving 68 in, shown
        // as 5' 8". The lbs ruler moves 0.1 per step, so 154.3 + 1.0 = 155.3.
        assertEquals("5' 6\" ft", text(record, R.id.txt_Height));
        assertEquals("154.3 lbs", text(record, R.id.txt_Weight));
        drag(record.findViewById(R.id.ruler_heightpickerft), 2);
        assertEquals("5' 8\"ft", text(record, R.id.txt_Height));
        drag(record.findViewById(R.id.ruler_weightpickerlbs), 10);
        assertEquals("155.3 lbs", text(record, R.id.txt_Weight));
        record.findViewById(R.id.btnAdd).performClick();

        awaitToast("Weight added successfully");
        StubServer.Entry today = ann.entries.get(key(0));
        // Stored back in metric, 68 × 2.54 = 172.72 is truncated to 172 cm, and 155.3 lbs ≈ 70.44
        // kg rounds to 70.4.
        assertEquals(68, today.inch);
        assertEquals(172, today.cm);
        assertEquals(155.3, today.lbs, 1e-6);
        assertEquals(70.4, today.kg, 1e-6);
    }

    @Test
    public void lowerHeightOfflineAndServerRefusalStoreNothing() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 1, 170, 70f);
        main_activity main = openMain(ann);
        View record = go(main, R.id.navi_record);
        AppUtilDAO dao = new AppUtilDAO(app);

        // Two steps down give 168 cm, below the recorded 170, so Add is refused. Dragging back
        // restores 170 for the next checks.
        drag(record.findViewById(R.id.ruler_heightpickercm), -2);
        record.findViewById(R.id.btnAdd).performClick();
        awaitToast("Height cannot be less than the height already recorded");
        drag(record.findViewById(R.id.ruler_heightpickercm), 2);

        NetworkInfo network = offline();
        record.findViewById(R.id.btnAdd).performClick();
        awaitToast("Please check your internet connection");
        online(network);

        String hash = ann.hash;
        // A wrong hash makes the server refuse the save, and the real one is put back afterwards.
        // The final asserts show that none of the three attempts stored anything, on the server or
        // locally.
        ann.hash = "changed";
        record.findViewById(R.id.btnAdd).performClick();
        awaitToast("Something went wrong. Please try again later.");
        ann.hash = hash;

        assertNull(ann.entries.get(key(0)));
        assertFalse(dao.LogExists(day(0)[0], day(0)[1], day(0)[2]));
    }

    @Test
    public void existingDayAsksBeforeOverwritingAndWithoutSyncStaysLocal() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 0, 170, 70f);
        main_activity main = openMain(ann);

        View record = go(main, R.id.navi_record);
        drag(record.findViewById(R.id.ruler_weightpickerkg), 5);
        record.findViewById(R.id.btnAdd).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnNo).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(70.0, ann.entries.get(key(0)).kg, 1e-6);

        record.findViewById(R.id.btnAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        awaitToast("Weight added successfully");
        assertEquals(70.5, ann.entries.get(key(0)).kg, 1e-6);

        // With SYNC off the save stays local, so the database reads 71.0 while the server keeps
        // 70.5. The record view is fetched again because the earlier save moved to the diary page.
        prefs().edit().putBoolean("SYNC", false).commit();
        record = go(main, R.id.navi_record);
        drag(record.findViewById(R.id.ruler_weightpickerkg), 5);
        record.findViewById(R.id.btnAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        awaitToast("Weight added successfully");
        DataItem local = new AppUtilDAO(app).GetLatestData();
        assertEquals(71.0f, local.getKg(), 0f);
        assertEquals(70.5, ann.entries.get(key(0)).kg, 1e-6);
    }
}
