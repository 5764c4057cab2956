/*
 * Tests the diary page of main and the card dialog that a tap on a row opens. Rows are built
 * straight from the ListView's adapter. Taps go through performItemClick, and the card is the
 * latest dialog ShadowDialog recorded. The tests check the list order and progress texts, and
 * deleting through the card's confirmation panel. They check editing a day through the record
 * page, and a failed delete while offline. They also check that the row and card colours and icons
 * follow the BMI band and the direction of change, in both units. Deletes and updates are checked
 * against the server account's entries, looked up with key(daysAgo).
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The diary list, its card dialog, editing and deleting a day; the list and card colours. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends MainPagesTestBase {

    private static View row(View diary, int position) {
        ListView list = diary.findViewById(R.id.lstView);
        // With no view to reuse, the adapter builds a new row for the position, so the row need
        // not be on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** A tap on a diary row; returns the dialog it opens, or null. */
    private static Dialog tap(View diary, int position) {
        Dialog before = ShadowDialog.getLatestDialog();
        ListView list = diary.findViewById(R.id.lstView);
        list.performItemClick(row(diary, position), position, position);
        Dialog after = ShadowDialog.getLatestDialog();
        // If the latest dialog is the same instance as before, the tap opened nothing and null is
        // returned.
        return after == before ? null : after;
    }

    private static String date(int daysAgo) {
        int[] d = day(daysAgo);
        // Zero-padded year-month-day, so year 2020, month 3, day 5 gives "2020-03-05".
        return String.format("%d-%02d-%02d", d[0], d[1], d[2]);
    }

    @Test
    public void diaryListsNewestFirstAndDeletesThroughTheCard() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 2, 170, 75f);
        entry(ann, 1, 170, 73.5f);
        entry(ann, 0, 170, 72f);
        main_activity main = openMain(ann);

        View diary = go(main, R.id.navi_diary);
        assertEquals(3, ((ListView) diary.findViewById(R.id.lstView)).getCount());
        assertEquals("72.0", text(row(diary, 0), R.id.txtWeight));
        // Change against the day before: 72.0 − 73.5 = −1.5.
        assertEquals("-1.5 kg", text(row(diary, 0), R.id.txtProgress));
        assertEquals(date(1), text(row(diary, 1), R.id.txtCreatedOn));
        assertEquals("75.0", text(row(diary, 2), R.id.txtWeight));
        // The oldest entry has nothing to compare with, so its progress is empty.
        assertEquals("", text(row(diary, 2), R.id.txtProgress));

        Dialog card = tap(diary, 1);
        assertEquals("73.5", text(card, R.id.txtWeight));
        assertEquals(date(1), text(card, R.id.txtCreatedOn));
        card.findViewById(R.id.btnDelete).performClick();
        // Delete only reveals the confirmation panel; Yes carries out the delete.
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_optional2).getVisibility());
        card.findViewById(R.id.btnYes).performClick();

        awaitToast("Deleted successfully");
        // The day is gone from the server, and the card has closed.
        assertNull(ann.entries.get(key(1)));
        assertFalse(card.isShowing());
        diary = page(main);
        assertEquals(2, ((ListView) diary.findViewById(R.id.lstView)).getCount());
        // Row 1 is now the oldest entry, 75.0.
        assertEquals("75.0", text(row(diary, 1), R.id.txtWeight));
    }

    @Test
    public void cardEditUpdatesThatDayAndCancelReturnsToTheDiary() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 2, 170, 75f);
        entry(ann, 0, 170, 72f);
        main_activity main = openMain(ann);

        // Row 1 is the entry from 2 days ago. Edit turns main's page into the record page, in
        // update mode for that day.
        tap(go(main, R.id.navi_diary), 1).findViewById(R.id.btnEdit).performClick();
        View record = page(main);
        assertEquals(date(2), text(record, R.id.txtDate));
        assertEquals(View.VISIBLE, record.findViewById(R.id.layoutUpdatePanel).getVisibility());
        assertEquals("75.0 kg", text(record, R.id.txt_Weight));
        // The drag lowers the weight shown from 75.0 to 74.5 kg, as the server check below
        // confirms.
        drag(record.findViewById(R.id.ruler_weightpickerkg), -5);
        record.findViewById(R.id.btnUpdate).performClick();

        awaitToast("Weight updated successfully");
        assertEquals(74.5, ann.entries.get(key(2)).kg, 1e-6);
        // Only the edited day changes on the server.
        assertEquals(72.0, ann.entries.get(key(0)).kg, 1e-6);
        View diary = page(main);
        assertEquals("74.5", text(row(diary, 1), R.id.txtWeight));

        tap(diary, 0).findViewById(R.id.btnEdit).performClick();
        page(main).findViewById(R.id.btnCancel).performClick();
        // Cancel returns to the diary without sending an update.
        assertEquals("Weight Diary", text(page(main), R.id.txtCaption));
        assertEquals(74.5, ann.entries.get(key(2)).kg, 1e-6);
    }

    @Test
    public void aLoneEntryOpensNoCardAndDeletingOfflineKeepsTheDay() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(ann, 1, 170, 73f);
        main_activity main = openMain(ann);
        // With a single entry the tap opens no card.
        assertNull(tap(go(main, R.id.navi_diary), 0));

        entry(ann, 0, 170, 72f);
        Dialog card = tap(go(main, R.id.navi_diary), 0);
        // The network is taken away after the card is open, so only the delete request meets it.
        offline();
        card.findViewById(R.id.btnDelete).performClick();
        card.findViewById(R.id.btnYes).performClick();
        awaitToast("Please check your internet connection");
        // A failed delete keeps today's entry both on the server and in the local database.
        assertNotNull(ann.entries.get(key(0)));
        assertTrue(new AppUtilDAO(app).RecordExistsToday());
    }

    @Test
    public void listAndCardColoursFollowTheBmiBandAndTheDirectionOfChange() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        // at 100 cm the BMI equals the weight in kg; oldest first
        float[] kg = {17, 16, 17, 22, 21, 27, 26, 32, 36};
        // Oldest first: kg[0] is 8 days ago and kg[8] is today.
        for (int i = 0; i < kg.length; i++) entry(null, kg.length - 1 - i, 100, kg[i]);
        // Each change is kg[i] − kg[i−1], for example 22 − 17 = +5.
        String[] change = {"", "-1.0 kg", "+1.0 kg", "+5.0 kg", "-1.0 kg", "+6.0 kg", "-1.0 kg", "+6.0 kg", "+4.0 kg"};
        // Red marks a loss below BMI 18.5 (16) or a gain at 25 and above (27, 32, 36); the other
        // changes are green.
        boolean[] red = {false, true, false, false, false, true, false, true, true};
        // Icons by band: under 18.5 list1, normal list2, 25 to 30 list3, 30 to 35 list4, 35 and
        // above list5.
        int[] icon = {R.drawable.list1, R.drawable.list1, R.drawable.list1, R.drawable.list2, R.drawable.list2,
                R.drawable.list3, R.drawable.list3, R.drawable.list4, R.drawable.list5};
        for (int unit = 0; unit < 2; unit++) { // kg, then lbs: the same colours
            // The eighth argument sets the unit, 0 for kg and 1 for lbs. The change text is
            // checked only in kg.
            new RegistrationUtilDAO(app).UpdateUnits(new User("Ann", "Lee", "Female", "Germany", 1990, 5, 20, unit, 0, ann.email, ann.hash));
            main_activity main = openMain(ann);
            View diary = go(main, R.id.navi_diary);

            for (int i = 0; i < kg.length; i++) {
                int position = kg.length - 1 - i; // newest first
                Dialog card = tap(diary, position);
                // The row and the card must show the same text, colour and icon.
                for (View shown : new View[]{row(diary, position), card.getWindow().getDecorView()}) {
                    TextView progress = shown.findViewById(R.id.txtProgress);
                    if (unit == 0) assertEquals(kg[i] + " kg", change[i], progress.getText().toString());
                    if (!change[i].isEmpty()) {
                        assertEquals(kg[i] + " kg, unit " + unit, ContextCompat.getColor(main, red[i] ? R.color.col_red : R.color.col_green), progress.getCurrentTextColor());
                    }
                    assertEquals(kg[i] + " kg", icon[i], shadowOf(((ImageView) shown.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
                }
                // Each card is closed before the next row is tapped.
                card.dismiss();
            }
        }
    }
}
