/*
 * Reads and writes the single registered-user row through the database handle inherited from
 * AppUtilDAO. isRegistered and GetUser query that row. Register replaces it by deleting before
 * inserting, ClearRegistration empties the table, and UpdateUnits rewrites only the two unit
 * columns.
 */
package com.talbetix.weight.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talbetix.weight.tracker.objects.User;

/**
 * The local registration: registration_tab holds at most one row, the registered user. GetEmail and
 * GetHash come from AppUtilDAO, which reads the same table.
 */
public class RegistrationUtilDAO extends AppUtilDAO {

    public RegistrationUtilDAO(Context context) {
        super(context);
    }

    public boolean isRegistered() {
        // Selecting the constant 1 reads no columns, because only the row count matters here. The
        // cursor is closed before the result is returned.
        Cursor c = database.rawQuery("SELECT 1 FROM registration_tab", null);
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    /**
     * An empty User comes back when nobody is registered.
     */
    public User GetUser() {
        User result = new User();
        Cursor c = database.rawQuery("SELECT firstname,lastname,gender,country,birth_year,birth_month,birth_day,w_unit,h_unit,email,hash FROM registration_tab", null);
        // Each row read overwrites result, so if the table ever held several rows, the last one
        // read would be returned.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // Columns are found by name, so their order in the SELECT does not matter, but
                // each name must appear in that SELECT list.
                result = new User(
                        c.getString(c.getColumnIndex("firstname")),
                        c.getString(c.getColumnIndex("lastname")),
                        c.getString(c.getColumnIndex("gender")),
                        c.getString(c.getColumnIndex("country")),
                        c.getInt(c.getColumnIndex("birth_year")),
                        c.getInt(c.getColumnIndex("birth_month")),
                        c.getInt(c.getColumnIndex("birth_day")),
                        c.getInt(c.getColumnIndex("w_unit")),
                        c.getInt(c.getColumnIndex("h_unit")),
                        c.getString(c.getColumnIndex("email")),
                        c.getString(c.getColumnIndex("hash")));
            }
        }
        c.close();
        return result;
    }

    public void Register(User user) {
        // The one row is replaced.
        database.execSQL("DELETE FROM registration_tab");
        ContentValues v = new ContentValues();
        // The keys are the column names created in MedAppDbHandler's registration_tab.
        v.put("firstname", user.getFirstname());
        v.put("lastname", user.getLastname());
        v.put("gender", user.getGender());
        v.put("country", user.getCountry());
        v.put("birth_year", user.getYear());
        v.put("birth_month", user.getMonth());
        v.put("birth_day", user.getDay());
        v.put("w_unit", user.getwUnit());
        v.put("h_unit", user.gethUnit());
        v.put("email", user.getEmail());
        v.put("hash", user.getHash());
        database.insert("registration_tab", null, v);
    }

    public void ClearRegistration() {
        // Afterwards isRegistered returns false and GetUser returns an empty User.
        database.execSQL("DELETE FROM registration_tab");
    }

    public void UpdateUnits(User user) {
        ContentValues v = new ContentValues();
        v.put("w_unit", user.getwUnit());
        v.put("h_unit", user.gethUnit());
        // With a null where clause every row is updated, which means the single registered row.
        // When nobody is registered, nothing changes.
        database.update("registration_tab", v, null, null);
    }
}
