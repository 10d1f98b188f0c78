/*
 * Stores Monitor records in a single SQLite table inside the app's private database and reads them
 * back. Each public static method opens the database from the Context given by App.GetContext(),
 * creates the table if it is absent, runs one query or change, and closes everything in a finally
 * block. Every method locks the same constant, so calls through this class never overlap. Most
 * methods catch SQLiteException, log it and return a fallback value instead of throwing.
 */
package DataBases;

import Models.Monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercomclient.App;
import com.seldelio.intercomclient.LocalData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no instance state; the only shared state is the database file and the table named below.
 */
public class DBMonitor {
    /**
     * Used both as the table name in SQL and as the monitor object for every synchronized block
     * here.
     */
    private static final String MON_TABLE = "MON_TABLE";
    private static final String AP_DB = "AP_DB";

    /**
     * Upserts by PK: all nine Monitor fields are written whether the row is new or already
     * present.
     */
    public static void AddOrUpdateIfExist(Monitor item) {

        Context ctx = App.GetContext();
        // Holds the lock across the existence check and the write, so two calls with the same PK
        // can't both see "missing" and both insert.
        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;
            Cursor cur = null;

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                // Repeated in every method so that whichever method runs first on a fresh install
                // finds the table.
                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, " +
                        "QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                cur = oDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE PK = " + item.PK, null);
                ContentValues values = new ContentValues();
                values.put("PK", item.PK);
                values.put("DeviceToken", item.DeviceToken);
                values.put("Name", item.Name);
                values.put("LastName", item.LastName);
                values.put("QBId", item.QBId);
                values.put("ApparmentNumber", item.ApparmentNumber);
                values.put("BuldingNumber", item.BuldingNumber);
                values.put("serial", item.serial);
                values.put("QBPassword", item.QBPassword);
                // A row is found only if one already has this PK. If so, every row with that PK is
                // overwritten. Otherwise a single row is inserted.
                if (cur.moveToFirst()) {
                    oDB.update(MON_TABLE, values, "PK = " + item.PK, null);
                } else {
                    oDB.insert(MON_TABLE, null, values);
                }
            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {
                // The cursor is closed before the database it was read from.
                if (cur != null)
                    cur.close();

                if (oDB != null)
                    oDB.close();
            }
        }
    }


    /**
     * Returns the number of rows deleted, which is 0 when no row has this PK. It returns -1 only
     * when SQLite throws.
     */
    public static int Remove(int PK) {

        int res = -1;
        SQLiteDatabase oDB = null;
        Context ctx = App.GetContext();
        synchronized (MON_TABLE) {
            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, " +
                        "ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                res = oDB.delete(MON_TABLE, " PK = " + PK, null);

            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {
                if (oDB != null)
                    oDB.close();
            }
            // Returned inside the lock after the finally has closed the database.
            return res;
        }

    }

    /**
     * Returns null both when no row has this PK and when SQLite throws, so callers can't tell
     * these apart.
     */
    public static Monitor Get(int PK) {
        Context ctx = App.GetContext();
        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;
            Cursor res = null;

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, " +
                        "ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                Monitor item = new Monitor();
                res = oDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE PK = " + PK, null);
                // The return inside try still runs the finally below, so the cursor and database
                // are closed.
                if (!res.moveToFirst())
                    return null;
                // Columns are looked up by name, so their order in the CREATE statement doesn't
                // matter.
                item.ApparmentNumber = res.getInt(res.getColumnIndex("ApparmentNumber"));
                item.serial = res.getInt(res.getColumnIndex("serial"));
                item.PK = res.getInt(res.getColumnIndex("PK"));
                item.BuldingNumber = res.getInt(res.getColumnIndex("BuldingNumber"));
                item.Name = res.getString(res.getColumnIndex("Name"));
                item.LastName = res.getString(res.getColumnIndex("LastName"));
                item.DeviceToken = res.getString(res.getColumnIndex("DeviceToken"));
                item.QBId = res.getString(res.getColumnIndex("QBId"));
                item.QBPassword = res.getString(res.getColumnIndex("QBPassword"));
                return item;
            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {
                if (res != null)
                    res.close();
                if (oDB != null)
                    oDB.close();
            }
            return null;
        }

    }

    /**
     * Finds the smallest positive serial not used by any stored row. On an empty table, or if
     * SQLite throws before any reads, it returns 1.
     */
    public static int GetNextSerial() {
        Context ctx = App.GetContext();
        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;
            Cursor res = null;
            int[] arr = new int[0];

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, " +
                        "ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                // DISTINCT keeps repeated serials from shifting the index comparison below.
                // Filtering out values of 0 or less means the gap search starts at 1.
                res = oDB.rawQuery("SELECT DISTINCT serial FROM " + MON_TABLE + " WHERE serial > 0", null);
                // Sized from the row count because one slot is filled per distinct serial.
                arr = new int[res.getCount()];
                if (res.moveToFirst()) {
                    int i = 0;
                    do {
                        arr[i] = res.getInt(res.getColumnIndex("serial"));
                        i++;
                    }
                    while (res.moveToNext() != false);
                }

            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {
                if (res != null)
                    res.close();
                if (oDB != null)
                    oDB.close();
            }

            // Sorting lets the position of each value show whether a smaller number was skipped.
            Arrays.sort(arr);

            // lowest serial, starting at 1, not yet taken
            for (int i = 0; i < arr.length; i++) {
                // Example: serials {4, 1, 2} sort to [1, 2, 4]. Positions 0 and 1 match 1 and 2,
                // but position 2 holds 4, not 3, so 3 is returned.
                if (arr[i] != (i + 1)) {
                    return i + 1;
                }

            }

            // With no gap the values are exactly 1..n, so the next free serial is n+1. For
            // example, [1, 2, 3] gives 4.
            return arr.length + 1;
        }

    }

    /**
     * Gives no result. A SQLite failure is only logged.
     */
    public static void DeleteAll() {

        Context ctx = App.GetContext();

        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");


                // Only rows whose PK is greater than zero are removed.
                oDB.delete(MON_TABLE, "PK > " + "0", null);


            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {

                if (oDB != null)
                    oDB.close();
            }

        }
    }

    /**
     * Counts the rows for one apartment number. It returns 0 both for no rows and when SQLite
     * throws.
     */
    public static int GetNumMonitorInAppartment(int AppartmentNumber) {

        Context ctx = App.GetContext();

        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;
            Cursor cur = null;

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                cur = oDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE ApparmentNumber = " + AppartmentNumber, null);

                // Only the row count is used, and the finally still closes the cursor before the
                // value is returned.
                return cur.getCount();

            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {

                if (cur != null)
                    cur.close();
                if (oDB != null)
                    oDB.close();
            }
            return 0;
        }
    }

    /**
     * Builds a new list with one Monitor per row. On a SQLite failure it returns whatever rows
     * were read before the exception, possibly none.
     */
    public static ArrayList<Monitor> GetAll() {

        Context ctx = App.GetContext();
        ArrayList<Monitor> arr = new ArrayList<>();
        synchronized (MON_TABLE) {
            SQLiteDatabase oDB = null;
            Cursor cur = null;

            try {
                oDB = ctx.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);

                oDB.execSQL("CREATE TABLE IF NOT EXISTS " + MON_TABLE +
                        " (PK INT, LastName VARCHAR, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, " +
                        "ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                // Only rows whose ApparmentNumber equals LocalData.GetAppartmentNumber() are
                // returned, not the whole table.
                cur = oDB.rawQuery("SELECT * FROM " + MON_TABLE + " WHERE ApparmentNumber = " + LocalData.GetAppartmentNumber(), null);

                if (cur.moveToFirst()) {
                    do {
                        Monitor item = new Monitor();
                        item.ApparmentNumber = cur.getInt(cur.getColumnIndex("ApparmentNumber"));
                        item.serial = cur.getInt(cur.getColumnIndex("serial"));
                        item.PK = cur.getInt(cur.getColumnIndex("PK"));
                        item.BuldingNumber = cur.getInt(cur.getColumnIndex("BuldingNumber"));
                        item.Name = cur.getString(cur.getColumnIndex("Name"));
                        item.LastName = cur.getString(cur.getColumnIndex("LastName"));
                        item.DeviceToken = cur.getString(cur.getColumnIndex("DeviceToken"));
                        item.QBId = cur.getString(cur.getColumnIndex("QBId"));
                        item.QBPassword = cur.getString(cur.getColumnIndex("QBPassword"));
                        arr.add(item);
                    }
                    while (cur.moveToNext() != false);
                }

            } catch (SQLiteException e) {
                Log.e("yosi", "Could not create records" + e.getMessage());
            } finally {
                if (cur != null)
                    cur.close();
                if (oDB != null)
                    oDB.close();
            }
            // Never returns null. An empty list means no matching rows or an early failure.
            return arr;
        }
    }

}
