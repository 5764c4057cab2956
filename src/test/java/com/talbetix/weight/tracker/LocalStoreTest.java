/*
 * Exercises the local SQLite store through AppUtilDAO and RegistrationUtilDAO on Robolectric's
 * application, along with User.getAge and LocaleHelper.setLocale. Entries are written with dates
 * relative to today, then read back as the full newest-first list, the 7- and 30-day windows with
 * their cards, the min and max cards and the tallest height before a date. Other tests cover the
 * single goal row, ad rows keyed by language and page with their image blobs, and the single
 * registration row. The first checks of the entry, goal and registration tests expect a fresh,
 * empty store.
 */
package com.talbetix.weight.tracker;

import android.app.Application;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.MedAppDbHandler;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the local database (AppUtilDAO, RegistrationUtilDAO over MedAppDbHandler), User.getAge and LocaleHelper. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    /**
     * Robolectric's application gives each test a database for the DAOs built on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUtilDAO dao = new AppUtilDAO(app);

    /**
     * Counts back from the current time, so entries land on real recent days.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    /** Stores an entry the way main_activity.LogData does: month 1-based, lbs beside kg. */
    private void log(int daysAgo, int cm, float kg) {
        Calendar c = daysAgo(daysAgo);
        // The inch value is always 67 and lbs is kg * 2.2, so lbs progress follows kg progress
        // times 2.2.
        dao.InsertData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), cm, 67, kg, kg * 2.2f);
    }

    private static int key(Calendar c) {
        // The same yyyymmdd form as DataItem.getDateKey, with the month made 1-based.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void entriesOneADayWithProgressNewestFirstAndTheDayWindows() {
        // An empty store gives an empty list and null cards.
        assertTrue(dao.GetAllDataCards().isEmpty());
        assertNull(dao.GetLast7Card());
        assertNull(dao.GetLast30Card());

        // Eight inserts on seven distinct days.
        log(31, 170, 81.0f);
        log(30, 170, 80.0f);
        log(29, 170, 79.5f);
        log(7, 170, 79.0f);
        log(6, 170, 78.4f);
        log(3, 172, 78.0f);
        log(0, 175, 77.5f);
        log(0, 175, 77.0f); // the same day again replaces it

        // Newest first; each progress is the entry's kg minus the next older entry's kg: 77.0 -
        // 78.0 = -1.0 and 78.0 - 78.4 = -0.4; the oldest entry has 0.
        List<DataItem> all = dao.GetAllDataCards();
        assertEquals(7, all.size());
        assertEquals(key(daysAgo(0)), all.get(0).getDateKey());
        assertEquals(77.0f, all.get(0).getKg(), 0.001f);
        assertEquals(-1.0f, all.get(0).getProgressKg(), 0.001f);
        assertEquals(-0.4f, all.get(1).getProgressKg(), 0.001f);
        // The lbs difference is 171.6 - 172.48 = -0.88, expected as -0.9, so it is rounded to a
        // tenth.
        assertEquals(-0.9f, all.get(1).getProgressLbs(), 0.001f);
        assertEquals(key(daysAgo(31)), all.get(6).getDateKey());
        assertEquals(0f, all.get(6).getProgressKg(), 0f);

        // 7 days: today and the six before, oldest first, progress starting inside the window
        List<DataItem> week = dao.GetLast7DataCrads();
        // The entries of days 6, 3 and 0 fall in the window and day 7 does not; progress restarts
        // at 0 on the first one, and the last is 77.0 - 78.0 = -1.0.
        assertEquals(3, week.size());
        assertEquals(key(daysAgo(6)), week.get(0).getDateKey());
        assertEquals(0f, week.get(0).getProgressKg(), 0f);
        assertEquals(-1.0f, week.get(2).getProgressKg(), 0.001f);
        // The 7-day card is the entry of 6 days back, 78.4 kg.
        assertEquals(78.4f, dao.GetLast7Card().getKg(), 0.001f);

        // 30 days: the list starts 29 days back, the card 30 days back
        List<DataItem> month = dao.GetLast30DataCrads();
        // Days 29, 7, 6, 3 and 0 give 5 items; the 30-day card is the 80.0 kg entry exactly 30
        // days back.
        assertEquals(5, month.size());
        assertEquals(key(daysAgo(29)), month.get(0).getDateKey());
        assertEquals(80.0f, dao.GetLast30Card().getKg(), 0.001f);

        // The min and max cards span every entry, inside the windows or not.
        assertEquals(81.0f, dao.GetMaxWeightCard().getKg(), 0.001f);
        assertEquals(77.0f, dao.GetMinWeightCard().getKg(), 0.001f);

        // tallest entry strictly before the date; none before the first entry
        Calendar today = daysAgo(0);
        // Before today, the tallest is the 172 cm entry of 3 days back; today's 175 cm is
        // excluded.
        assertEquals(172, dao.GetMaxHeightCard(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getCm());
        Calendar first = daysAgo(31);
        // Before the first entry, a card with 0 cm comes back rather than null.
        assertEquals(0, dao.GetMaxHeightCard(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, first.get(Calendar.DAY_OF_MONTH)).getCm());
    }

    @Test
    public void goalIsKeptUntilReset() {
        // With no goal stored, GetGoal gives null.
        assertNull(dao.GetGoal());
        Goal goal = new Goal();
        goal.setYear(2024);
        goal.setMonth(12);
        goal.setDay(31);
        goal.setTargetYear(2025);
        goal.setTargetMonth(2);
        goal.setTargetDay(1);
        goal.setKg(80f);
        goal.setLbs(176.4f);
        goal.setTargetKg(75.5f);
        goal.setTargetLbs(166.4f);
        dao.SetGoal(goal);

        Goal back = dao.GetGoal();
        // Both dates come back as they were set.
        assertEquals(20241231, back.getYear() * 10000 + back.getMonth() * 100 + back.getDay());
        assertEquals(20250201, back.getTargetYear() * 10000 + back.getTargetMonth() * 100 + back.getTargetDay());
        // Progress is start minus target: 80 - 75.5 = 4.5 kg and 176.4 - 166.4 = 10.0 lbs.
        assertEquals(4.5f, back.getProgressKg(), 0.001f);
        assertEquals(10.0f, back.getProgressLbs(), 0.01f);
        // ResetGoal reports success, and GetGoal gives null again.
        assertTrue(dao.ResetGoal());
        assertNull(dao.GetGoal());
    }

    @Test
    public void adRowsPerLanguageAndPage() {
        // seeded rows have no ad: the image URL reads "NA", the nav URL ""; no row at all reads "NA" for both
        assertEquals("NA", dao.GetImageUrl("en", 1));
        // The seeded page-1 row has an empty nav URL, while page 2 has no row and reads "NA".
        assertEquals("", dao.GetNavUrl("en", 1));
        assertEquals("NA", dao.GetNavUrl("en", 2));
        assertNull(dao.GetBitmap("en", 1));

        // The arguments are language, page, nav URL, image URL and a type; only the URLs are
        // checked here.
        dao.UpdateAD("en", 1, "http://127.0.0.1/ads/en", "http://127.0.0.1/images/ad_en.png", "web");
        dao.UpdateAD("de", 1, "http://127.0.0.1/ads/de", "http://127.0.0.1/images/ad_de.png", "web");
        assertEquals("http://127.0.0.1/images/ad_en.png", dao.GetImageUrl("en", 1));
        assertEquals("http://127.0.0.1/ads/en", dao.GetNavUrl("en", 1));

        // A 4x3 bitmap encoded as PNG in memory; once stored, it must decode back with width 4.
        Bitmap ad = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ad.compress(Bitmap.CompressFormat.PNG, 100, png);
        dao.UpdateADImage("en", 1, png.toByteArray());
        assertEquals(4, dao.GetBitmap("en", 1).getWidth());
        // Images are per row, so the "de" row still has none.
        assertNull(dao.GetBitmap("de", 1));

        // RemoveAD puts the URLs of one row back to the seeded values, leaves other languages
        // alone and keeps the image.
        dao.RemoveAD("en", 1);
        assertEquals("NA", dao.GetImageUrl("en", 1));
        assertEquals("", dao.GetNavUrl("en", 1));
        assertEquals("http://127.0.0.1/images/ad_de.png", dao.GetImageUrl("de", 1));
        assertNotNull(dao.GetBitmap("en", 1)); // the image stays

        // RemoveAllADz clears the URLs of every language.
        dao.RemoveAllADz();
        assertEquals("NA", dao.GetImageUrl("de", 1));
    }

    @Test
    public void registrationIsOneRowReplacedClearedAndUnitsUpdated() {
        RegistrationUtilDAO reg = new RegistrationUtilDAO(app);
        assertFalse(reg.isRegistered());
        // While unregistered, GetEmail reads "0".
        assertEquals("0", reg.GetEmail());

        reg.Register(new User("Bob", "Ray", "Male", "Spain", 1980, 1, 2, 0, 0, "bob@example.com", "h1"));
        // A second Register replaces the first, so the table keeps one row.
        reg.Register(new User("Ann", "Lee", "Female", "Germany", 1990, 5, 20, 0, 0, "ann@example.com", "h2"));
        assertEquals(1, DatabaseUtils.queryNumEntries(new MedAppDbHandler(app).getReadableDatabase(), "registration_tab"));
        assertEquals("ann@example.com h2", reg.GetEmail() + " " + reg.GetHash());
        // AppUtilDAO reads the same registration row.
        assertEquals("ann@example.com h2", dao.GetEmail() + " " + dao.GetHash());

        // Only the two unit values of this User, both 1, are expected to land; the other columns
        // keep Ann's data.
        reg.UpdateUnits(new User("", "", "", "", 0, 0, 0, 1, 1, "", ""));
        User user = reg.GetUser();
        assertEquals("Ann Lee Germany 19900520 1 1", user.getName() + " " + user.getCountry() + " "
                + (user.getYear() * 10000 + user.getMonth() * 100 + user.getDay()) + " " + user.getwUnit() + " " + user.gethUnit());

        // After clearing, both DAOs read as unregistered.
        reg.ClearRegistration();
        assertFalse(reg.isRegistered());
        assertEquals("0", dao.GetEmail());
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthday() {
        // Born exactly 30 years ago today gives 30; a birthday a day earlier still gives 30; a day
        // later gives 29.
        Calendar born = daysAgo(0);
        born.add(Calendar.YEAR, -30);
        assertEquals(30, age(born, 0));
        assertEquals(30, age(born, -1));
        assertEquals(29, age(born, 1));
    }

    private static int age(Calendar born, int shiftDays) {
        // Cloned so each call shifts the same base date.
        Calendar c = (Calendar) born.clone();
        c.add(Calendar.DATE, shiftDays);
        return new User("A", "B", "Female", "Germany", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), 0, 0, "a@b.c", "h").getAge();
    }

    @Test
    public void setLocaleReachesTheResources() {
        // setLocale returns a context with German resources and also switches the application's
        // own resources.
        assertEquals("Erinnerungen", LocaleHelper.setLocale(app, "de").getString(R.string.setting_reminders));
        assertEquals("Erinnerungen", app.getString(R.string.setting_reminders)); // for callers that drop the result
        // Switches back to English, since the application's resources stay changed.
        LocaleHelper.setLocale(app, "en");
        assertEquals("Reminders", app.getString(R.string.setting_reminders));
    }
}
