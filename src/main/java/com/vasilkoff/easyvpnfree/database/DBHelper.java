/*
 * Stores two independent tables in one SQLite file: servers, each tagged with a kind number, and
 * countries by name and code. The three public server save methods all go through one private
 * insert that copies three JSON fields, while countries are inserted in a batch from a JSON array.
 * Every server lookup goes through randomServerWhere, which returns one matching row at random or
 * null, so callers must handle an empty table or an unmatched country. Nothing here removes
 * duplicates, and each clear method empties a whole table.
 */
package com.vasilkoff.easyvpnfree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vasilkoff.easyvpnfree.model.Country;
import com.vasilkoff.easyvpnfree.model.Server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The downloaded server and country lists. Each server keeps its kind: normal, VIP or super-VIP.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vpn.db";
    /**
     * Raising this version runs onUpgrade, which drops both tables and all their rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SERVER = "server";
    private static final String TABLE_COUNTRY = "country";

    /**
     * These numbers are stored as they are in the kind column, so changing one orphans rows
     * already written with the old number.
     */
    private static final int KIND_NORMAL = 0;
    private static final int KIND_VIP = 1;
    private static final int KIND_SUPER_VIP = 2;

    /**
     * randomServerWhere reads these columns by position 0, 1 and 2 into the Server constructor, so
     * the order must stay ip, long name, short code.
     */
    private static final String SERVER_COLUMNS = "ip, countryLong, countryShort";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique key, so saving the same server twice stores two rows and doubles its
        // chance in a random pick.
        db.execSQL("CREATE TABLE " + TABLE_SERVER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " ip TEXT, countryLong TEXT, countryShort TEXT, kind INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_COUNTRY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
        onCreate(db);
    }

    public long saveServer(JSONObject server) {
        return saveServer(server, KIND_NORMAL);
    }

    public long saveServerVip(JSONObject server) {
        return saveServer(server, KIND_VIP);
    }

    public long saveServerSuperVip(JSONObject server) {
        return saveServer(server, KIND_SUPER_VIP);
    }

    /**
     * optString yields an empty string for a missing key, so a server without CountryLong is still
     * saved. insert returns the new row id, or -1 when the insert fails.
     */
    private long saveServer(JSONObject server, int kind) {
        ContentValues values = new ContentValues();
        values.put("ip", server.optString("IP"));
        values.put("countryLong", server.optString("CountryLong"));
        values.put("countryShort", server.optString("CountryShort"));
        values.put("kind", kind);
        return getWritableDatabase().insert(TABLE_SERVER, null, values);
    }

    /**
     * Appends to the rows already stored, so calling it twice lists every country twice unless
     * clearListCountry runs first.
     */
    public void saveListCountry(JSONArray countries) {
        if (countries == null) return;
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.optJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("name", country.optString("name"));
            values.put("code", country.optString("code"));
            db.insert(TABLE_COUNTRY, null, values);
        }
    }

    /**
     * Ordering by the autoincrement id gives insertion order, for example Japan then Germany when
     * they were saved in that order.
     */
    public ArrayList<Country> getListCountry() {
        ArrayList<Country> countries = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT name, code FROM " + TABLE_COUNTRY + " ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                countries.add(new Country(cursor.getString(0), cursor.getString(1)));
            }
        }
        return countries;
    }

    public void clearListCountry() {
        getWritableDatabase().delete(TABLE_COUNTRY, null, null);
    }

    public void clearListServer() {
        getWritableDatabase().delete(TABLE_SERVER, null, null);
    }

    public long countryCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_COUNTRY);
    }

    public long serverCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_SERVER);
    }

    public Server getRandomServer() {
        return randomServerWhere("kind = ?", String.valueOf(KIND_NORMAL));
    }

    public Server getSuperVipServer() {
        return randomServerWhere("kind = ?", String.valueOf(KIND_SUPER_VIP));
    }

    /**
     * Filters on the short code only, not on kind, so VIP and super-VIP rows of the country can be
     * returned too.
     */
    public Server getRandomServerFromCountry(Country country) {
        return randomServerWhere("countryShort = ?", country.getCountryCode());
    }

    /**
     * Only the value is bound as a parameter; the where text is pasted into the SQL. With two
     * matching rows, each has a one in two chance; with none, moveToFirst fails and the result is
     * null.
     */
    private Server randomServerWhere(String where, String arg) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + SERVER_COLUMNS + " FROM "
                + TABLE_SERVER + " WHERE " + where + " ORDER BY RANDOM() LIMIT 1", new String[]{arg})) {
            return cursor.moveToFirst()
                    ? new Server(cursor.getString(0), cursor.getString(1), cursor.getString(2))
                    : null;
        }
    }
}
