/*
 * Stores and reads the records of a weight tracker in one SQLite database opened through
 * MedAppDbHandler. The tables hold dated weight and height entries, a single goal row, a single
 * reminder row, ad links and images keyed by page and language code, and registration values.
 * Dates are kept as separate year, month and day columns; range queries join them into one
 * yyyymmdd integer. Most readers run a query, copy the last matching row into a DataItem, Goal,
 * Reminder or string, and then close the cursor. The list readers also work out each row's weight
 * change from the row before it.
 */
package com.talbetix.weight.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.objects.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AppUtilDAO {
    /**
     * Open helper created in the constructor; close() releases the database it manages.
     */
    SQLiteOpenHelper dbhandler;
    /**
     * Writable handle shared by every query below; it is set by open() and left referring to the
     * closed database after close().
     */
    SQLiteDatabase database;

    public AppUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
        // Opening here lets any method run straight after construction; after close(), call open()
        // again before using the other methods.
        open();
    }

    public void open() {
        database = dbhandler.getWritableDatabase();
    }

    public void close() {
        dbhandler.close();
    }

    /**
     * Changes only a row that already exists for this page and language; when nothing matches, the
     * UPDATE affects no rows and nothing is inserted. The page code is bound as a number.
     */
    public void UpdateAD(String strLngCOde, int intPageCode, String strNavigationURL, String strImageURL, String strDefaultImageContent) {
        SQLiteStatement s = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=?  WHERE page=? AND lng_code=?");
        s.bindString(1, strNavigationURL);
        s.bindString(2, strImageURL);
        s.bindDouble(3, intPageCode);
        s.bindString(4, strLngCOde);
        s.execute();
    }

    /**
     * Replaces only the stored image bytes, so the URLs written by UpdateAD stay as they are.
     */
    public void UpdateADImage(String strLngCOde, int intPageCode, byte[] imageData) {
        SQLiteStatement s = database.compileStatement("UPDATE adz_tab SET imagedata =?  WHERE page=? AND lng_code=?");
        s.bindBlob(1, imageData);
        s.bindDouble(2, intPageCode);
        s.bindString(3, strLngCOde);
        s.execute();

    }

    /**
     * Blanks both URLs but keeps the row and its imagedata, so a later UpdateAD on the same page
     * and language still finds a row to update.
     */
    public void RemoveAD(String strLngCOde, int intPageCode) {
        SQLiteStatement s = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=?  WHERE page=? AND lng_code=?");
        s.bindString(1, "");
        s.bindString(2, "");
        s.bindDouble(3, intPageCode);
        s.bindString(4, strLngCOde);
        s.execute();
    }

    /**
     * With no WHERE clause, this blanks the URLs of every page in every language.
     */
    public void RemoveAllADz() {
        SQLiteStatement s = database.compileStatement("UPDATE adz_tab SET navurl=? ,imageurl=? ");
        s.bindString(1, "");
        s.bindString(2, "");
        s.execute();
    }

    /**
     * Returns "NA" when no row matches, and also when the stored URL is empty, for example after
     * RemoveAD. If several rows match, the loop keeps the last one.
     */
    public String GetImageUrl(String strLngCOde, int intPageCode) {
        String result = "NA";
        Cursor c = database.rawQuery("SELECT imageurl FROM adz_tab WHERE page=" + intPageCode + " AND lng_code=?", new String[]{String.valueOf(strLngCOde)});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = c.getString(c.getColumnIndex("imageurl"));
            }
        }
        c.close();
        if (result.isEmpty()) {
            return "NA";
        }
        return result;
    }

    /**
     * Unlike GetImageUrl, this returns "NA" only when no row matches; a URL blanked by RemoveAD
     * comes back as an empty string.
     */
    public String GetNavUrl(String strLngCOde, int intPageCode) {
        String result = "NA";
        Cursor c = database.rawQuery("SELECT navurl FROM adz_tab WHERE page=" + intPageCode + " AND lng_code=?", new String[]{String.valueOf(strLngCOde)});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = c.getString(c.getColumnIndex("navurl"));
            }
        }
        c.close();
        return result;
    }

    /**
     * Null when no row matches; otherwise the blob of the last matching row.
     */
    public byte[] GetImage(String strLngCOde, int intPageCode) {
        byte[] result = null;
        Cursor c = database.rawQuery("SELECT imagedata FROM adz_tab WHERE page=" + intPageCode + " AND lng_code=?", new String[]{String.valueOf(strLngCOde)});
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = c.getBlob(c.getColumnIndex("imagedata"));
            }
        }
        c.close();
        return result;
    }

    /**
     * Null comes back when there is no row or blob, and BitmapFactory also returns null for bytes
     * it cannot decode.
     */
    public Bitmap GetBitmap(String strLngCOde, int intPageCode) {
        byte[] blob = GetImage(strLngCOde, intPageCode);
        if (blob != null) {
            return BitmapFactory.decodeByteArray(blob, 0, blob.length);
        } else {
            return null;
        }
    }

    /**
     * Returns "0" when registration_tab has no rows; if there are several rows, the last one read
     * wins.
     */
    public String GetHash() {
        String result = "0";
        Cursor c = database.rawQuery("SELECT hash FROM registration_tab", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = c.getString(c.getColumnIndex("hash"));
            }
        }
        c.close();
        return result;
    }

    /**
     * Same lookup as GetHash, with "0" as the value when there is no registration row.
     */
    public String GetEmail() {
        String result = "0";
        Cursor c = database.rawQuery("SELECT email FROM registration_tab", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = c.getString(c.getColumnIndex("email"));
            }
        }
        c.close();
        return result;
    }

    /**
     * Deletes every log entry in data_tab. Any exception is caught and reported as false instead
     * of being thrown.
     */
    public boolean ClearContent() {
        try {
            String s = "DELETE FROM data_tab";
            database.execSQL(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Selects a constant per row, so only the row count for that year, month and day decides the
     * answer.
     */
    public boolean LogExists(int intYear, int intMonth, int intDay) {
        String s = "SELECT 1 FROM data_tab WHERE year=" + intYear + " AND month=" + intMonth + " AND day=" + intDay;
        Cursor c = database.rawQuery(s, null);
        int count = c.getCount();
        c.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deleting the date's rows before inserting turns this into a replace. Calling it twice for
     * the same day leaves one row, holding the second call's values.
     */
    public void InsertData(int intYear, int intMonth, int intDay, int intCm, int intInch, double dblKg, double dblLbs) {
        String sql = "DELETE FROM data_tab WHERE year=" + intYear + " AND month=" + intMonth + " AND day=" + intDay;
        database.execSQL(sql);
        ContentValues v = new ContentValues();
        v.put("year", intYear);
        v.put("month", intMonth);
        v.put("day", intDay);
        v.put("cm", intCm);
        // The intInch argument is written into the column named ft.
        v.put("ft", intInch);
        v.put("kg", dblKg);
        v.put("lbs", dblLbs);
        database.insert("data_tab", null, v);
    }

    public void DeleteData(int intYear, int intMonth, int intDay) {
        String sql = "DELETE FROM data_tab WHERE year=" + intYear + " AND month=" + intMonth + " AND day=" + intDay;
        database.execSQL(sql);
    }

    /**
     * Picks the newest entry by year, then month, then day. When the table is empty it returns a
     * blank DataItem rather than null, unlike GetDataCard.
     */
    public DataItem GetLatestData() {
        DataItem result = new DataItem();
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab ORDER BY year DESC ,month DESC ,day DESC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for comparison with the month
     * column. The result depends only on whether GetDataCard finds a row for today's date.
     */
    public boolean RecordExistsToday() {
        Calendar cal = new GregorianCalendar();
        int intYear = cal.get(Calendar.YEAR);
        int intMonth = cal.get(Calendar.MONTH) + 1;
        int intDay = cal.get(Calendar.DAY_OF_MONTH);
        DataItem item = GetDataCard(intYear, intMonth, intDay);
        if (item != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no row has this exact date. If several rows match, the last one read is
     * returned.
     */
    public DataItem GetDataCard(int intYear, int intMonth, int intDay) {
        DataItem result = null;
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year = " + intYear + " AND month=" + intMonth + " AND day=" + intDay;
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = new DataItem();
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;

    }

    /**
     * Takes the tallest entry dated strictly before the given day. The date key works because
     * month*100+day is at most 1231, which stays below 10000. For example, year Y, month 3, day 7
     * becomes Y*10000+307, so comparing keys orders dates by year, then month, then day. Returns a
     * blank DataItem when no earlier row exists.
     */
    public DataItem GetMaxHeightCard(int intYear, int intMonth, int intDay) {
        DataItem result = new DataItem();
        int intDate = (intYear * 10000) + (intMonth * 100) + intDay;
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day<" + intDate + "  ORDER BY cm DESC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Ranks rows by the lbs column, not kg. Returns a blank DataItem when the table is empty.
     */
    public DataItem GetMaxWeightCard() {
        DataItem result = new DataItem();
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab ORDER BY lbs DESC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Lowest value in the lbs column; a blank DataItem comes back when there are no rows.
     */
    public DataItem GetMinWeightCard() {
        DataItem result = new DataItem();
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab ORDER BY lbs ASC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Returns the earliest entry from the six days before today or from today, or null if there is
     * none.
     */
    public DataItem GetLast7Card() {
        DataItem result = null;
        Date now = new Date();
        Calendar cal = Calendar.getInstance(); //creates calendar
        cal.setTime(now); // sets calendar time/date
        // Calendar.add carries the subtraction across month and year ends before the key is built.
        // From month 4 day 3, going back six days gives month 3 day 28, so the key ends in 328.
        cal.add(Calendar.DATE, -6);
        int intDate = (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DAY_OF_MONTH);
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day>=" + intDate + " ORDER BY year ASC ,month ASC ,day ASC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = new DataItem();
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Goes back 30 days, so the window covers today and the 30 days before it; GetLast30DataCrads
     * goes back 29. Returns null when no entry falls in the window.
     */
    public DataItem GetLast30Card() {
        DataItem result = null;
        Date now = new Date();
        Calendar cal = Calendar.getInstance(); //creates calendar
        cal.setTime(now); // sets calendar time/date
        cal.add(Calendar.DATE, -30);
        int intDate = (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DAY_OF_MONTH);
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day>=" + intDate + " ORDER BY year ASC ,month ASC ,day ASC LIMIT 1 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = new DataItem();
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setCm(c.getInt(c.getColumnIndex("cm")));
                result.setFt(c.getInt(c.getColumnIndex("ft")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Reads every entry oldest first. Each row's change is its weight minus the weight of the row
     * before it. The first row has no earlier value (the previous values start at -1), so its
     * change is 0. The same happens after a stored weight of 0, because the check needs a previous
     * value above 0. For example, 80.0 followed by 79.26 gives a change of -0.7.
     */
    public List<DataItem> GetAllDataCards() {
        List<DataItem> result = new ArrayList<>();
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab ORDER BY year ASC ,month ASC ,day ASC ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            float dblPrevKG = -1;
            float dblPrevLBS = -1;
            while (c.moveToNext()) {
                DataItem item = new DataItem();
                item.setYear(c.getInt(c.getColumnIndex("year")));
                item.setMonth(c.getInt(c.getColumnIndex("month")));
                item.setDay(c.getInt(c.getColumnIndex("day")));
                item.setCm(c.getInt(c.getColumnIndex("cm")));
                item.setFt(c.getInt(c.getColumnIndex("ft")));
                item.setKg(c.getFloat(c.getColumnIndex("kg")));
                item.setLbs(c.getFloat(c.getColumnIndex("lbs")));
                if (dblPrevKG > 0) {
                    item.setProgressKg(GetRoundedFloatValue(item.getKg() - dblPrevKG));
                } else {
                    item.setProgressKg(0);
                }
                if (dblPrevLBS > 0) {
                    item.setProgressLbs(GetRoundedFloatValue(item.getLbs() - dblPrevLBS));
                } else {
                    item.setProgressLbs(0);
                }
                dblPrevKG = item.getKg();
                dblPrevLBS = item.getLbs();
                result.add(item);
            }
        }
        c.close();
        // Reversing only after the changes are computed returns the list newest first, while each
        // change still compares an entry with the one before it in time.
        Collections.reverse(result);
        return result;
    }

    /**
     * Returns at most 7 entries from today and the six days before it, oldest first; this list is
     * not reversed. The first entry in the window gets a change of 0 even when older rows exist.
     */
    public List<DataItem> GetLast7DataCrads() {
        List<DataItem> result = new ArrayList<>();
        Date now = new Date();
        Calendar cal = Calendar.getInstance(); //creates calendar
        cal.setTime(now); // sets calendar time/date
        cal.add(Calendar.DATE, -6);
        int intDate = (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DAY_OF_MONTH);
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day>=" + intDate + " ORDER BY year ASC ,month ASC ,day ASC LIMIT 7 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            float dblPrevKG = -1;
            float dblPrevLBS = -1;
            while (c.moveToNext()) {
                DataItem itemRec = new DataItem();
                itemRec.setYear(c.getInt(c.getColumnIndex("year")));
                itemRec.setMonth(c.getInt(c.getColumnIndex("month")));
                itemRec.setDay(c.getInt(c.getColumnIndex("day")));
                itemRec.setCm(c.getInt(c.getColumnIndex("cm")));
                itemRec.setFt(c.getInt(c.getColumnIndex("ft")));
                itemRec.setKg(c.getFloat(c.getColumnIndex("kg")));
                itemRec.setLbs(c.getFloat(c.getColumnIndex("lbs")));
                if (dblPrevKG > 0) {
                    itemRec.setProgressKg(GetRoundedFloatValue(itemRec.getKg() - dblPrevKG));
                } else {
                    itemRec.setProgressKg(0);
                }
                if (dblPrevLBS > 0) {
                    itemRec.setProgressLbs(GetRoundedFloatValue(itemRec.getLbs() - dblPrevLBS));
                } else {
                    itemRec.setProgressLbs(0);
                }
                dblPrevKG = itemRec.getKg();
                dblPrevLBS = itemRec.getLbs();
                result.add(itemRec);
            }
        }
        c.close();
        return result;
    }

    /**
     * Going back 29 days gives a 30-day window that includes today, capped at 30 rows. The list
     * stays oldest first and the first row's change is 0.
     */
    public List<DataItem> GetLast30DataCrads() {
        List<DataItem> result = new ArrayList<>();
        Date now = new Date();
        Calendar cal = Calendar.getInstance(); //creates calendar
        cal.setTime(now); // sets calendar time/date
        cal.add(Calendar.DATE, -29);
        int intDate = (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DAY_OF_MONTH);
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day>=" + intDate + " ORDER BY year ASC ,month ASC ,day ASC LIMIT 30 ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            float dblPrevKG = -1;
            float dblPrevLBS = -1;
            while (c.moveToNext()) {
                DataItem itemRec = new DataItem();
                itemRec.setYear(c.getInt(c.getColumnIndex("year")));
                itemRec.setMonth(c.getInt(c.getColumnIndex("month")));
                itemRec.setDay(c.getInt(c.getColumnIndex("day")));
                itemRec.setCm(c.getInt(c.getColumnIndex("cm")));
                itemRec.setFt(c.getInt(c.getColumnIndex("ft")));
                itemRec.setKg(c.getFloat(c.getColumnIndex("kg")));
                itemRec.setLbs(c.getFloat(c.getColumnIndex("lbs")));
                if (dblPrevKG > 0) {
                    itemRec.setProgressKg(GetRoundedFloatValue(itemRec.getKg() - dblPrevKG));
                } else {
                    itemRec.setProgressKg(0);
                }
                if (dblPrevLBS > 0) {
                    itemRec.setProgressLbs(GetRoundedFloatValue(itemRec.getLbs() - dblPrevLBS));
                } else {
                    itemRec.setProgressLbs(0);
                }
                dblPrevKG = itemRec.getKg();
                dblPrevLBS = itemRec.getLbs();
                result.add(itemRec);
            }
        }
        c.close();
        return result;
    }

    /**
     * Both arguments are yyyymmdd keys and BETWEEN includes both ends. If the start key is greater
     * than the end key, nothing matches and the list is empty. The list comes back newest first,
     * as in GetAllDataCards.
     */
    public List<DataItem> GetCustomDataCards(int intStartDate, int intEndDate) {
        List<DataItem> result = new ArrayList<>();
        String sql = "SELECT year,month,day,cm,ft,kg,lbs FROM data_tab WHERE year*10000 +month*100+day BETWEEN " + intStartDate + " AND " + intEndDate + " ORDER BY year ASC ,month ASC ,day ASC ";
        Cursor c = database.rawQuery(sql, null);
        if (c.getCount() > 0) {
            float dblPrevKG = -1;
            float dblPrevLBS = -1;
            while (c.moveToNext()) {
                DataItem itemRec = new DataItem();
                itemRec.setYear(c.getInt(c.getColumnIndex("year")));
                itemRec.setMonth(c.getInt(c.getColumnIndex("month")));
                itemRec.setDay(c.getInt(c.getColumnIndex("day")));
                itemRec.setCm(c.getInt(c.getColumnIndex("cm")));
                itemRec.setFt(c.getInt(c.getColumnIndex("ft")));
                itemRec.setKg(c.getFloat(c.getColumnIndex("kg")));
                itemRec.setLbs(c.getFloat(c.getColumnIndex("lbs")));
                if (dblPrevKG > 0) {
                    itemRec.setProgressKg(GetRoundedFloatValue(itemRec.getKg() - dblPrevKG));
                } else {
                    itemRec.setProgressKg(0);
                }
                if (dblPrevLBS > 0) {
                    itemRec.setProgressLbs(GetRoundedFloatValue(itemRec.getLbs() - dblPrevLBS));
                } else {
                    itemRec.setProgressLbs(0);
                }
                dblPrevKG = itemRec.getKg();
                dblPrevLBS = itemRec.getLbs();
                result.add(itemRec);
            }
        }
        c.close();
        Collections.reverse(result);
        return result;
    }

    /**
     * Clearing goal_tab before inserting keeps at most one goal row, and GetGoal reads that row.
     */
    public void SetGoal(Goal goal) {
        database.execSQL("DELETE FROM goal_tab");
        ContentValues v = new ContentValues();
        v.put("year", goal.getYear());
        v.put("month", goal.getMonth());
        v.put("day", goal.getDay());
        v.put("target_year", goal.getTargetYear());
        v.put("target_month", goal.getTargetMonth());
        v.put("target_day", goal.getTargetDay());
        v.put("kg", goal.getKg());
        v.put("lbs", goal.getLbs());
        v.put("target_kg", goal.getTargetKg());
        v.put("target_lbs", goal.getTargetLbs());
        database.insert("goal_tab", null, v);
    }

    /**
     * Always returns true; if execSQL throws, the exception propagates instead of giving false.
     */
    public Boolean ResetGoal() {
        database.execSQL("DELETE FROM goal_tab");
        return true;
    }

    /**
     * Returns null when no goal has been set.
     */
    public Goal GetGoal() {
        Goal result = null;
        Cursor c = database.rawQuery("SELECT year,month,day,target_year,target_month,target_day,target_kg,target_lbs,kg,lbs FROM goal_tab", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = new Goal();
                result.setYear(c.getInt(c.getColumnIndex("year")));
                result.setMonth(c.getInt(c.getColumnIndex("month")));
                result.setDay(c.getInt(c.getColumnIndex("day")));
                result.setTargetYear(c.getInt(c.getColumnIndex("target_year")));
                result.setTargetMonth(c.getInt(c.getColumnIndex("target_month")));
                result.setTargetDay(c.getInt(c.getColumnIndex("target_day")));
                result.setTargetKg(c.getFloat(c.getColumnIndex("target_kg")));
                result.setTargetLbs(c.getFloat(c.getColumnIndex("target_lbs")));
                result.setKg(c.getFloat(c.getColumnIndex("kg")));
                result.setLbs(c.getFloat(c.getColumnIndex("lbs")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Rounds to one decimal through Math.round, which rounds halves up toward positive infinity.
     * So 0.25 becomes 2.5, then 3, then 0.3, while -0.25 becomes -2.5, then -2, then -0.2.
     */
    private float GetRoundedFloatValue(float val) {
        float result = Math.round(val * 10) / 10f;
        return result;
    }

    /**
     * Never returns null: with no stored reminder, the default-constructed Reminder is returned.
     * With several rows, the last one read wins.
     */
    public Reminder GetReminder() {
        Reminder result = new Reminder();
        Cursor c = database.rawQuery("SELECT sun,mon,tue,wed,thu,fri,sat,alarm_time,description FROM reminder_tab", null);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                result = new Reminder();
                result.setSun(c.getInt(c.getColumnIndex("sun")));
                result.setMon(c.getInt(c.getColumnIndex("mon")));
                result.setTue(c.getInt(c.getColumnIndex("tue")));
                result.setWed(c.getInt(c.getColumnIndex("wed")));
                result.setThu(c.getInt(c.getColumnIndex("thu")));
                result.setFri(c.getInt(c.getColumnIndex("fri")));
                result.setSat(c.getInt(c.getColumnIndex("sat")));
                // The alarm time is read as a plain integer.
                result.setAlarmTime(c.getInt(c.getColumnIndex("alarm_time")));
                result.setDescription(c.getString(c.getColumnIndex("description")));
            }
        }
        c.close();
        return result;
    }

    /**
     * Clearing reminder_tab before inserting leaves exactly the one reminder passed in, and
     * GetReminder reads that row.
     */
    public void SetReminder(Reminder reminder) {
        database.execSQL("DELETE FROM reminder_tab");
        ContentValues v = new ContentValues();
        v.put("sun", reminder.getSun());
        v.put("mon", reminder.getMon());
        v.put("tue", reminder.getTue());
        v.put("wed", reminder.getWed());
        v.put("thu", reminder.getThu());
        v.put("fri", reminder.getFri());
        v.put("sat", reminder.getSat());
        v.put("alarm_time", reminder.getAlarmTime());
        v.put("description", reminder.getDescription());
        database.insert("reminder_tab", null, v);
    }
}
