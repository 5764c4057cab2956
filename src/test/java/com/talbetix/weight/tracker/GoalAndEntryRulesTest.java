/*
 * Checks the plain rules of Goal and DataItem without an Android runtime. It covers the goal
 * progress gauges for loss and gain goals in kg (unit 0) and lbs (unit 1), the time gauge and
 * validity counted in days from today, yyyymmdd date keys and the day before across month and year
 * ends, and BMI rounding. The helpers make every lbs value exactly twice its kg value, so the lbs
 * expectations come out in round numbers. The time test pins the default zone to UTC and restores
 * it in finally.
 */
package com.talbetix.weight.tracker;

import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules in objects.Goal (goal gauges and texts) and objects.DataItem (date keys, BMI). */
public class GoalAndEntryRulesTest {

    /**
     * The lbs fields are kg times 2, not a real conversion, so goal(80, 70) runs from 160 to 140
     * lbs.
     */
    private static Goal goal(float fromKg, float toKg) {
        Goal goal = new Goal();
        goal.setKg(fromKg);
        goal.setTargetKg(toKg);
        goal.setLbs(fromKg * 2);
        goal.setTargetLbs(toKg * 2);
        return goal;
    }

    /**
     * Uses the same doubling as goal(), so a weighing of 77.5 kg reads 155 lbs.
     */
    private static DataItem weighing(float kg) {
        DataItem item = new DataItem();
        item.setKg(kg);
        item.setLbs(kg * 2);
        return item;
    }

    @Test
    public void weightPercentageAndRemainingWeightForLossAndGainGoals() {
        // The percentage expected is the part of the span covered, held between 0 and 100: at 75
        // kg, (80 - 75) / (80 - 70) = 50; at 82 kg it stays 0.
        Goal lose = goal(80f, 70f);
        // kg: before any progress, halfway, reached, passed
        assertEquals(0, lose.getWeightPrecentage(0, weighing(82f)));
        // The weight text is target minus current, signed: 70 - 82 = -12, even while the
        // percentage is held at 0.
        assertEquals(-12.0f, lose.getWeightText(0, weighing(82f)), 0.001f);
        assertEquals(0, lose.getWeightPrecentage(0, weighing(80f)));
        assertEquals(50, lose.getWeightPrecentage(0, weighing(75f)));
        assertEquals(-5.0f, lose.getWeightText(0, weighing(75f)), 0.001f);
        assertEquals(100, lose.getWeightPrecentage(0, weighing(70f)));
        assertEquals(100, lose.getWeightPrecentage(0, weighing(68f)));
        // Past the target the text reads 0, not +2.
        assertEquals(0f, lose.getWeightText(0, weighing(68f)), 0f);
        // lbs side
        assertEquals(25, lose.getWeightPrecentage(1, weighing(77.5f)));
        assertEquals(-15.0f, lose.getWeightText(1, weighing(77.5f)), 0.001f);
        assertEquals(100, lose.getWeightPrecentage(1, weighing(69f)));

        // A gain goal uses the same rule mirrored: 63 kg covers 3 of 10 kg, which is 30%, and the
        // text 70 - 58 = 12 is positive.
        Goal gain = goal(60f, 70f);
        assertEquals(0, gain.getWeightPrecentage(0, weighing(58f)));
        assertEquals(12.0f, gain.getWeightText(0, weighing(58f)), 0.001f);
        assertEquals(30, gain.getWeightPrecentage(0, weighing(63f)));
        // 70 - 63.4 = 6.6 is compared with a tolerance because of float error.
        assertEquals(6.6f, gain.getWeightText(0, weighing(63.4f)), 0.001f);
        assertEquals(100, gain.getWeightPrecentage(0, weighing(71f)));
        assertEquals(0f, gain.getWeightText(1, weighing(71f)), 0f);
        // 65 kg is 130 lbs, halfway from 120 to 140.
        assertEquals(50, gain.getWeightPrecentage(1, weighing(65f)));
    }

    /**
     * Calendar.MONTH is 0-based while the Goal fields take 1-12, hence the + 1.
     */
    private static void dates(Goal goal, Calendar from, Calendar to) {
        goal.setYear(from.get(Calendar.YEAR));
        goal.setMonth(from.get(Calendar.MONTH) + 1);
        goal.setDay(from.get(Calendar.DAY_OF_MONTH));
        goal.setTargetYear(to.get(Calendar.YEAR));
        goal.setTargetMonth(to.get(Calendar.MONTH) + 1);
        goal.setTargetDay(to.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Dates are relative to the current clock, so the expectations are in days from today rather
     * than fixed dates.
     */
    private static Calendar inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    @Test
    public void timePercentageAndValidityFollowTheDays() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // whole days, no daylight-saving hour
        try {
            Goal goal = goal(80f, 70f);
            // From 18 days back to 12 ahead: 30 days in total, 12 left and 18 gone, so 18 / 30 =
            // 60%.
            dates(goal, inDays(-18), inDays(12));
            assertEquals(30, goal.getTotalDays());
            assertEquals(12, goal.getDaysRemaining());
            assertEquals(60, goal.getTimePrecentage());
            assertTrue(goal.isValid());

            // With the target today, 5 of 5 days have passed, which gives 100%.
            dates(goal, inDays(-5), inDays(0));
            assertEquals(100, goal.getTimePrecentage());
            assertTrue(goal.isValid()); // valid through its target day

            // A target of yesterday makes the goal invalid.
            dates(goal, inDays(-5), inDays(-1));
            assertFalse(goal.isValid());

            dates(goal, inDays(0), inDays(0));
            assertEquals(100, goal.getTimePrecentage()); // no span: no division by zero
        } finally {
            // Restores the zone so later tests in the same JVM see the original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dateKeysAndTheDayBeforeAcrossMonthsAndYears() {
        // The key is year * 10000 + month * 100 + day.
        assertEquals(20210307, new DataItem(2021, 3, 7).getDateKey());
        assertEquals(20210306, new DataItem(2021, 3, 7).getDateKey1Back());
        // The day before crosses a month end: 1 March 2021 gives 28 February.
        assertEquals(20210228, new DataItem(2021, 3, 1).getDateKey1Back());
        // 2020 is a leap year, so the day before 1 March is the 29th.
        assertEquals(20200229, new DataItem(2020, 3, 1).getDateKey1Back());
        // The year boundary: 1 January gives 31 December of the year before.
        assertEquals(20201231, new DataItem(2021, 1, 1).getDateKey1Back());
        // April has 30 days.
        assertEquals(20210430, new DataItem(2021, 5, 1).getDateKey1Back());
    }

    @Test
    public void bmiIsRoundedToOneDecimal() {
        DataItem item = weighing(70f);
        item.setCm(175);
        // 70 / 1.75² = 22.857, which rounds to 22.9.
        assertEquals(22.9f, item.getBMIValue(), 0f);
        item.setCm(100);
        // At 100 cm the BMI equals the kg value, so the rounding is seen directly; 22.25 is exact
        // in float.
        item.setKg(22.25f);
        assertEquals(22.3f, item.getBMIValue(), 0f); // halves round up
        item.setKg(22.24f);
        assertEquals(22.2f, item.getBMIValue(), 0f);
    }
}
