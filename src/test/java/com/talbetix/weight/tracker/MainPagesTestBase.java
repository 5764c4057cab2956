package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.database.AppUtilDAO;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main screen's page tests: entries, the page in the main screen, ruler drags. */
abstract class MainPagesTestBase extends AppTestBase {

    @After
    public void resetStatics() {
        // set by the pages and the secured gate, and read by the next main screen
        AppConfig.AD_TIME = false;
        AppConfig.BOTTOM_AD_IMAGE_URL = "NA";
        AppConfig.BOTTOM_AD_NAV_URL = "NA";
    }

    /** Today less daysAgo as {year, month 1-12, day}, the way the app stores dates. */
    static int[] day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    static int key(int daysAgo) {
        int[] d = day(daysAgo);
        return d[0] * 10000 + d[1] * 100 + d[2];
    }

    /** An entry as an earlier LOG_DATA left it: in the local database and, given an account, on the server. */
    void entry(StubServer.Account account, int daysAgo, int cm, float kg) {
        int[] d = day(daysAgo);
        int inch = (int) (cm / 2.54f);
        float lbs = Math.round(kg / 0.453592f * 10) / 10f;
        new AppUtilDAO(app).InsertData(d[0], d[1], d[2], cm, inch, kg, lbs);
        if (account != null) {
            StubServer.Entry e = new StubServer.Entry();
            e.year = d[0]; e.month = d[1]; e.day = d[2]; e.cm = cm; e.inch = inch; e.kg = kg; e.lbs = lbs;
            account.entries.put(key(daysAgo), e);
        }
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the main screen shows in frame_technique. */
    View page(main_activity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_technique).getView();
    }

    /** A tap on a bottom-bar item; returns the page it brings. */
    View go(main_activity main, int item) {
        main.findViewById(item).performClick();
        return page(main);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Idles until the app shows a toast with this text; then forgets the toasts shown so far. */
    void awaitToast(String expected) {
        idleUntil(() -> ShadowToast.getLatestToast() != null && expected.equals(toastText()));
        ShadowToast.reset();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** A finger put on the ruler, moved left by `steps` ruler steps (10 dp each) and lifted. */
    static void drag(View ruler, float steps) {
        float step = 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f + Math.max(0, steps) * step;
        float to = x - steps * step;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + to) / 2, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, 10, 0));
    }
}
