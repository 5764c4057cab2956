/*
 * Tests the dashboard page of main in native graphics mode, so the pixels of gauges, the indicator
 * and images can be read back after drawing. Each test registers a user and stores entries. Some
 * also store a goal straight into the local database through AppUtilDAO before opening main
 * through the gate. The tests then read texts, visibility, background resource ids or drawn
 * pixels. They cover the figures derived from the entries, the goal dialog and its date picker,
 * and the dropping of an expired goal. They also cover keeping the loaded profile picture in
 * AppConfig.PROFILE_PIC, gauge and indicator drawing together with the end of their timer threads,
 * and the BMI category at each band edge.
 */
package com.talbetix.weight.tracker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.views.Gauge;
import com.talbetix.weight.tracker.views.Indicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's figures, the BMI category, the goal card and the goal dialog; its gauges, indicator and profile picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends MainPagesTestBase {

    @Test
    @Config(qualifiers = "w411dp-h891dp") // gauges wider than three times their 48 px images
    public void dashboardShowsTheLatestFiguresAndSetsAGoal() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 20, 170, 75f);
        entry(null, 5, 170, 72f);
        entry(null, 0, 170, 70f);
        main_activity main = openMain(ann);

        View dash = page(main);
        // 70 kg at 1.70 m: 70 / 2.89 = 24.2.
        assertEquals("70.0", text(dash, R.id.txtWeight));
        assertEquals("24.2", text(dash, R.id.txtBMI));
        assertEquals("Normal", text(dash, R.id.txtCategory));
        assertEquals("59.3 kg", text(dash, R.id.txtIdealWeight)); // female, 66 in
        // The range is BMI 18.5 to 24.9 at 1.70 m: 18.5 × 2.89 = 53.5 and 24.9 × 2.89 = 72.0.
        assertEquals("53.5 kg - 72.0 kg", text(dash, R.id.txtIdealWeightRange));
        // Today's weight minus the ideal weight: 70.0 − 59.3 = +10.7.
        assertEquals("+10.7 kg", text(dash, R.id.txtWeightDifference));
        // The changes compare today with the entries from 5 days ago (72 kg) and 20 days ago (75
        // kg).
        assertEquals("-2.0 kg", text(dash, R.id.txtChange7days));
        assertEquals("-5.0 kg", text(dash, R.id.txtChange30days));
        assertEquals("75.0 kg", text(dash, R.id.txtHighest));
        assertEquals("70.0 kg", text(dash, R.id.txtLowest));
        // The goal card stays hidden while no goal is stored.
        assertEquals(View.GONE, dash.findViewById(R.id.layoutGoal).getVisibility());

        dash.findViewById(R.id.btnSet).performClick();
        Dialog goal = ShadowDialog.getLatestDialog();
        // The dialog starts at today's weight.
        assertEquals("70.0 kg", text(goal, R.id.txtWeight));
        goal.findViewById(R.id.imgbtnCalendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis()); // from tomorrow
        // Ten days ahead; DatePicker months count from 0, hence the −1.
        int[] target = day(-10);
        picker.updateDate(target[0], target[1] - 1, target[2]);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(goal.findViewById(R.id.btnSet).isEnabled()); // same weight as today's

        // Switching to the ideal weight gives 59.3 − 70.0 = −10.7 kg over the 10 days chosen.
        goal.findViewById(R.id.chkIdealWeight).performClick();
        assertEquals("59.3 kg", text(goal, R.id.txtWeight));
        assertEquals("-10.7 kg in 10 days", text(goal, R.id.txtdatediff));
        assertTrue(goal.findViewById(R.id.btnSet).isEnabled());
        goal.findViewById(R.id.btnSet).performClick();
        assertEquals("Goal created successfully", toastText());

        // The page is fetched again, since it now shows the stored goal.
        dash = page(main);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.layoutGoal).getVisibility());
        assertEquals("59.3 kg", text(dash, R.id.txtTargetWeight));
        assertEquals("70.0 kg", text(dash, R.id.txtStartingWeight));
        // The same 10.7 kg difference, from the starting weight to the target.
        assertEquals("Lose 10.7 kg to reach your goal", text(dash, R.id.txtThrophy));
        assertEquals("10 days remaining", text(dash, R.id.txtTimer));
        // the gauges, gone at the first opening, now draw their images at a third of their width
        assertImageThird(dash.findViewById(R.id.gaugeThrophy), 0xFFFFC107); // trophygoal's colour
        assertImageThird(dash.findViewById(R.id.gaugeTimer), 0xFF3949AB); // timegoal's colour
    }

    /** Draws the gauge as the screen does and measures its round image across the middle of it. */
    private static void assertImageThird(View gauge, int colour) {
        // The gauge is drawn with its current laid-out size, so the test must run after the page
        // has been laid out.
        Bitmap drawn = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(drawn));
        // For a width of 300, third is 100 and the scanned row is 10 + 50 px above the bottom.
        // That is the middle of a round image a third wide that ends 10 px above the gauge's
        // bottom.
        int third = gauge.getWidth() / 3, row = gauge.getHeight() - 10 - third / 2, across = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            if (drawn.getPixel(x, row) == colour) across++;
        }
        // The count of exactly matching pixels must be within 2 px of a third of the width.
        assertTrue(across + " of " + third, third > 0 && Math.abs(across - third) <= 2);
    }

    @Test
    public void goalNeedsTodaysEntryAndAnExpiredGoalIsDropped() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        // The only entry is 40 days old, and the stored goal ran from 30 days ago to yesterday, so
        // it has expired.
        entry(null, 40, 170, 70f);
        Goal old = new Goal();
        int[] start = day(30), end = day(1);
        old.setYear(start[0]); old.setMonth(start[1]); old.setDay(start[2]);
        old.setTargetYear(end[0]); old.setTargetMonth(end[1]); old.setTargetDay(end[2]);
        old.setKg(70f); old.setTargetKg(65f);
        new AppUtilDAO(app).SetGoal(old);
        main_activity main = openMain(ann);

        View dash = page(main);
        assertEquals(View.GONE, dash.findViewById(R.id.layoutGoal).getVisibility());
        // Opening the dashboard deletes the expired goal from the database, not just hides it.
        assertNull(new AppUtilDAO(app).GetGoal());
        // With no entry in the last 7 or 30 days, both changes show "-".
        assertEquals("-", text(dash, R.id.txtChange7days));
        assertEquals("-", text(dash, R.id.txtChange30days));

        dash.findViewById(R.id.btnSet).performClick();
        // Today has no entry, so Set only shows the toast.
        assertEquals("Please log today's weight before setting a goal", toastText());
    }

    @Test
    public void theLoadedProfilePictureIsKeptForTheExport() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        // Cleared, so the wait below cannot pass on a bitmap left over from an earlier test.
        AppConfig.PROFILE_PIC = null;
        prefs().edit().putString("PROFILE_PIC", "http://127.0.0.1:" + server.port() + "/images/ad_en.png").commit();
        page(openMain(ann));
        // ad_en.png's colour, where the placeholder kept until it loads is the profile drawable
        idleUntil(() -> AppConfig.PROFILE_PIC != null && AppConfig.PROFILE_PIC.getPixel(2, 2) == 0xFF1E88E5);
    }

    @Test
    public void gaugesAndIndicatorShowValuesSetAfterTheirAnimationAndEndTheirTimers() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 170, 70f);
        Goal goal = new Goal(); // no progress yet: both gauges stay at 0%
        // The goal starts today and ends ten days ahead, with no weight lost yet.
        int[] start = day(0), end = day(-10);
        goal.setYear(start[0]); goal.setMonth(start[1]); goal.setDay(start[2]);
        goal.setTargetYear(end[0]); goal.setTargetMonth(end[1]); goal.setTargetDay(end[2]);
        goal.setKg(70f); goal.setTargetKg(65f);
        new AppUtilDAO(app).SetGoal(goal);
        // java.util.Timer names its threads "Timer-N". The count before main opens is the baseline
        // the animations' timers must fall back to.
        int timers = timerThreads();
        main_activity main = openMain(ann);
        View dash = page(main);
        idleUntil(() -> timerThreads() <= timers); // each animation's timer ends with it

        Gauge gauge = dash.findViewById(R.id.gaugeThrophy);
        // Set after the animation has finished, so the drawing must show 100% rather than the
        // animated 0%.
        gauge.SetPrecentage(100);
        Bitmap drawn = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(drawn));
        double at = Math.toRadians(45); // on the arc only when it reaches 135 + 275 degrees
        // The point lies on an ellipse of radii (w−30)/2 and (h−30)/2 around the centre, at 45
        // degrees below the horizontal.
        assertEquals(ContextCompat.getColor(main, R.color.blue_bmi), drawn.getPixel((int) (gauge.getWidth() / 2.0 + (gauge.getWidth() - 30) / 2.0 * Math.cos(at)),
                (int) (gauge.getHeight() / 2.0 + (gauge.getHeight() - 30) / 2.0 * Math.sin(at))));

        Indicator indicator = dash.findViewById(R.id.indicator); // animated to BMI 24.2, now 60 kg: 20.8
        entry(null, 0, 170, 60f);
        // 60 / 2.89 = 20.76, shown as BMI 20.8.
        indicator.SetData(main.onGetLatestData(), main.onGetUser());
        assertEquals(notch(indicator.getWidth(), 20.8f), notchAt(indicator), 3);

        Indicator bare = new Indicator(main); // made in code: the bar has its default height
        bare.SetData(main.onGetLatestData(), main.onGetUser());
        // Layout gives the bare indicator the same size as the one on the page, without adding it
        // to a window.
        bare.layout(0, 0, indicator.getWidth(), indicator.getHeight());
        assertEquals(notch(indicator.getWidth(), 10f), notchAt(bare), 3); // before any animation
    }

    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) n++;
        return n;
    }

    /**
     * Maps BMI 10 to 40 linearly across the width, with 10 px margins. At width 320 and BMI 20.8
     * this gives 10 + 300 × 10.8 / 30 = 118.
     */
    private static float notch(int width, float bmi) {
        return 10 + (width - 20) * (bmi - 10) / 30;
    }

    /** Draws the indicator and finds its notch, the black triangle under the bar's blue band. */
    private static float notchAt(Indicator indicator) {
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int blue = ContextCompat.getColor(indicator.getContext(), R.color.blue_bmi), black = 0xFF000000, below = -1;
        // The last row at x = 15 that is blue is taken as the bar's bottom edge, and the notch is
        // looked for 6 px below it.
        for (int y = 0; y < drawn.getHeight(); y++) if (drawn.getPixel(15, y) == blue) below = y + 6;
        assertTrue("no bar drawn", below > 0);
        int sum = 0, n = 0;
        // The notch's position is the mean x of the black pixels in that row.
        for (int x = 0; x < drawn.getWidth(); x++) if (drawn.getPixel(x, below) == black) { sum += x; n++; }
        assertTrue("no notch drawn", n > 0);
        return (float) sum / n;
    }

    @Test
    public void categoryAndColourFollowTheBmiBands() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 0, 100, 18.4f); // at 100 cm the BMI equals the weight in kg
        main_activity main = openMain(ann);
        // Each band edge is tested from both sides, for example 24.9 Normal and 25.0 Overweight.
        float[] kg = {18.4f, 18.5f, 24.9f, 25.0f, 29.9f, 30.0f, 34.9f, 35.0f};
        String[] category = {"Underweight", "Normal", "Normal", "Overweight", "Overweight", "Obese", "Obese", "Extremely obese"};
        int[] colour = {R.drawable.rounded_blue_shadow, R.drawable.rounded_green_shadow, R.drawable.rounded_green_shadow,
                R.drawable.rounded_yellow_shadow, R.drawable.rounded_yellow_shadow, R.drawable.rounded_orange_shadow,
                R.drawable.rounded_orange_shadow, R.drawable.rounded_red_shadow};
        for (int i = 0; i < kg.length; i++) {
            entry(null, 0, 100, kg[i]);
            View dash = go(main, R.id.navi_dashboard);
            assertEquals(String.valueOf(kg[i]), category[i], text(dash, R.id.txtCategory));
            // The band shows as the drawable resource the background was created from.
            assertEquals(String.valueOf(kg[i]), colour[i], shadowOf(dash.findViewById(R.id.layoutBMI).getBackground()).getCreatedFromResId());
        }
    }
}
