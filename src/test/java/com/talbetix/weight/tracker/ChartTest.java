/*
 * Tests the chart page by drawing the chart view into Drawn, a Canvas subclass that records calls
 * instead of painting pixels. It records circles as data points, texts together with their x
 * positions, and filled paths with their colour and bounds. Each test registers a user, stores
 * entries, opens main through the gate and switches to the chart page. It may then press a range
 * or BMI button, idle past the viewport animation, and count or measure what was recorded. The
 * checks cover how many points each range shows, where a day without an entry sits on the axis,
 * and the place and colour of the five BMI bands.
 */
package com.talbetix.weight.tracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the chart page draws. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest extends MainPagesTestBase {

    /** What the chart view draws: its points, texts and filled areas, in drawing order. */
    static class Drawn extends Canvas {
        /**
         * Every drawCircle call counts as one data point, stored as {x, y}.
         */
        final List<float[]> points = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        /**
         * Parallel to texts: the same index gives a text and its x.
         */
        final List<Float> textX = new ArrayList<>();
        final List<Integer> fillColours = new ArrayList<>();
        final List<RectF> fillBounds = new ArrayList<>();

        Drawn(View chart) {
            // The chart must already be laid out: a zero width or height makes createBitmap throw.
            // Because the overrides do not call super, nothing is painted on the bitmap.
            super(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
            // The field lists are initialised after super() returns and before this line, so the
            // overrides can add to them during draw.
            chart.draw(this);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            points.add(new float[]{cx, cy});
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textX.add(x);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // Only fills are recorded; stroked paths such as the line between points are ignored.
            if (paint.getStyle() == Paint.Style.FILL) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // Alpha is masked off, so the comparison with resource colours looks only at RGB.
                fillColours.add(paint.getColor() & 0xFFFFFF);
                fillBounds.add(bounds);
            }
        }
    }

    private Drawn chartAfter(View page, int button) {
        // A button of 0 keeps the range already chosen, which is the week range on first opening.
        if (button != 0) page.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the viewport animation
        View chart = page.findViewById(R.id.chart);
        return new Drawn(chart);
    }

    private String label(int daysAgo) {
        // day() gives {year, month from 1, day}, so month 3 and day 5 give "Mar 5"; a negative
        // daysAgo is a future day.
        int[] d = day(daysAgo);
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return months[d[1] - 1] + " " + d[2];
    }

    @Test
    public void chartShowsWeightOrBmiOverTheChosenRange() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        // Weights 80, 79, 78, 77 and 76 kg at 40, 10, 3, 1 and 0 days ago.
        int[] daysAgo = {40, 10, 3, 1, 0};
        for (int i = 0; i < daysAgo.length; i++) entry(null, daysAgo[i], 170, 80 - i);
        main_activity main = openMain(ann);
        View page = go(main, R.id.navi_chart);

        Drawn week = chartAfter(page, 0);
        // The week shows the entries from 3, 1 and 0 days ago.
        assertEquals(3, week.points.size());
        assertTrue(week.texts.contains("Weight (kg)"));
        // The 30-day range adds the entry from 10 days ago, and All adds the one from 40 days ago.
        assertEquals(4, chartAfter(page, R.id.btnLast30).points.size());
        Drawn all = chartAfter(page, R.id.btnAll);
        assertEquals(5, all.points.size());
        // After All, BMI shows all five points, so switching to BMI keeps the chosen range.
        Drawn bmi = chartAfter(page, R.id.btnBMI);
        assertEquals(5, bmi.points.size());
        assertTrue(bmi.texts.contains("BMI"));
    }

    @Test
    public void aDayWithoutEntryKeepsItsPlaceAndLabelWithoutAPoint() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 3, 170, 72f);
        entry(null, 1, 170, 71f);
        entry(null, 0, 170, 70f);
        Drawn week = chartAfter(go(openMain(ann), R.id.navi_chart), 0);

        List<String> labels = new ArrayList<>();
        List<Float> labelX = new ArrayList<>();
        for (int i = 0; i < week.texts.size(); i++) {
            if (week.texts.get(i).matches("[A-Z][a-z]{2} \\d+")) {
                labels.add(week.texts.get(i));
                labelX.add(week.textX.get(i));
            }
        }
        // The week axis runs from 3 days ago to tomorrow; the day 2 days ago keeps its label even
        // without an entry.
        assertEquals(List.of(label(3), label(2), label(1), label(0), label(-1)), labels);
        assertEquals(3, week.points.size());
        // Each point sits on its day's label: points 0, 1 and 2 match labels 0, 2 and 3 (3, 1 and
        // 0 days ago).
        assertEquals(labelX.get(0), week.points.get(0)[0], 0.01f);
        assertEquals(labelX.get(2), week.points.get(1)[0], 0.01f);
        assertEquals(labelX.get(3), week.points.get(2)[0], 0.01f);
    }

    @Test
    public void bmiChartCarriesItsFiveColouredBands() throws Exception {
        StubServer.Account ann = registerUser("ann@example.com");
        entry(null, 1, 170, 70f); // BMI 24.2
        entry(null, 0, 170, 80f); // BMI 27.7
        main_activity main = openMain(ann);
        Drawn bmi = chartAfter(go(main, R.id.navi_chart), R.id.btnBMI);

        // the points give the chart's BMI scale: y = a + b * BMI
        float b = (bmi.points.get(1)[1] - bmi.points.get(0)[1]) / (27.7f - 24.2f);
        // With two points, b is the pixel change per BMI unit and a is the y of BMI 0. b is
        // negative because y grows downward.
        float a = bmi.points.get(0)[1] - b * 24.2f;
        int[] colours = {R.color.blue_bmi, R.color.green_bmi, R.color.yellow_bmi, R.color.orange_bmi, R.color.red_bmi};
        float[] edges = {10, 18.5f, 24.9f, 29.9f, 35f, 40}; // the chart's BMI range is 10 to 40
        // Exactly five filled paths, drawn in band order from blue to red.
        assertEquals(5, bmi.fillColours.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(main.getColor(colours[i]) & 0xFFFFFF, (int) bmi.fillColours.get(i));
            // A band's bottom maps back to its lower BMI edge and its top to its upper edge,
            // within 0.05 BMI.
            assertEquals(edges[i], (bmi.fillBounds.get(i).bottom - a) / b, 0.05f);
            assertEquals(edges[i + 1], (bmi.fillBounds.get(i).top - a) / b, 0.05f);
        }
    }
}
