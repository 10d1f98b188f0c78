/*
 * Stores Tenant records in the TEN_TABLE table of the app-private AP_DB SQLite database and reads
 * them back as Tenant objects. Every public method follows the same cycle: take the lock on
 * TEN_TABLE, open the database, create the table if it is absent, run one query or write, then
 * close the cursor and database in finally. Each call opens and closes its own connection and
 * creates the table on demand, so no setup call is needed and methods can be called in any order.
 * A SQLiteException is caught and logged, and the method then falls back to an empty or partial
 * list, null, -1 or no change.
 */
package DataBases;

import Models.Tenant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercomclient.App;

import java.util.ArrayList;
import java.util.Arrays;

public class DBTenants {

    /**
     * Table name used in every statement, and also the lock object that every method here
     * synchronizes on, so reads and writes through this class run one at a time.
     */
    private static final String TEN_TABLE = "TEN_TABLE";

    /**
     * Database file name passed to openOrCreateDatabase; the file is created with MODE_PRIVATE on
     * first use.
     */
    private static final String AP_DB = "AP_DB";

    /**
     * Returns every row as a new Tenant in cursor order. An empty table gives an empty list, never
     * null, and a SQLiteException leaves the list holding whatever rows were read before the
     * failure.
     */
    public static ArrayList<Tenant> GetAll() {

        Context context = App.GetContext();
        ArrayList<Tenant> tenants = new ArrayList<>();
        // Held across open, query and close so another method of this class cannot close or change
        // the database partway through this read.
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                // Repeated in every method so a call on a fresh install finds the table. PK
                // carries no key or unique constraint, so several rows may share a PK.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

                c = db.rawQuery("SELECT * FROM " + TEN_TABLE,
                        null);

                // moveToFirst returns false for an empty result, which skips the loop and leaves
                // the list empty.
                if (c.moveToFirst()) {
                    do {
                        Tenant tenant = new Tenant();
                        tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                        tenant.serial = c.getInt(c.getColumnIndex("serial"));
                        tenant.PK = c.getInt(c.getColumnIndex("PK"));
                        tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        tenant.Name = c.getString(c.getColumnIndex("Name"));
                        tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                        tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                        tenant.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                        tenant.QBId = c.getString(c.getColumnIndex("QBId"));
                        tenant.QBPassword = c.getString(c.getColumnIndex("QBPassword"));

                        tenants.add(tenant);
                    } while (c.moveToNext());

                }

            } catch (SQLiteException se) {
                // Every method logs with this same tag and message text, whatever operation
                // failed.
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                // The cursor is closed before the database. Both null checks cover a failure
                // during open or query that leaves either variable unset.
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }

        return tenants;
    }

    /**
     * Upserts by PK: if any row already has tenant.PK, every such row is overwritten with all ten
     * fields; otherwise one new row is inserted. Errors are only logged, so the caller gets no
     * signal that the write failed.
     */
    public static void AddOrUpdateIfExist(Tenant tenant) {

        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

                // This lookup only decides between update and insert; the contents of the matching
                // row are never read.
                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE PK = " + tenant.PK,
                        null);

                ContentValues cv = new ContentValues();
                cv.put("PK", tenant.PK);
                cv.put("Cellolar", tenant.Cellolar);
                cv.put("DeviceToken", tenant.DeviceToken);
                cv.put("Name", tenant.Name);
                cv.put("LastName", tenant.LastName);
                cv.put("QBId", tenant.QBId);
                cv.put("ApparmentNumber", tenant.ApparmentNumber);
                cv.put("BuldingNumber", tenant.BuldingNumber);
                cv.put("serial", tenant.serial);
                cv.put("QBPassword", tenant.QBPassword);

                // For example, with PK 7 already stored, update rewrites that row, serial
                // included; with PK 7 absent, insert adds it as a new row.
                if (c.moveToFirst()) {
                    db.update(TEN_TABLE, cv, "PK = " + tenant.PK, null);
                } else {
                    db.insert(TEN_TABLE, null, cv);
                }

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());
            } finally {

                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }

    }

    /**
     * Deletes all rows whose PK equals tenantPK and returns how many were removed. The result is 0
     * when none matched and -1 when a SQLiteException was logged.
     */
    public static int Remove(int tenantPK) {


        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                // The delete count is evaluated before finally closes the database, so the close
                // does not affect the returned number.
                return db.delete(TEN_TABLE, "PK = " + tenantPK, null);
            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return -1;
    }

    /**
     * Returns the first row whose PK equals pk, or null when no row matches or a SQLiteException
     * occurs. If several rows share the PK, only the first in cursor order is returned.
     */
    public static Tenant Get(int pk) {
        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                Tenant tenant = new Tenant();

                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE PK = " + pk,
                        null);

                // The finally block still runs on this early return and closes the cursor and
                // database.
                if (!c.moveToFirst()) {
                    return null;
                }

                tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                tenant.serial = c.getInt(c.getColumnIndex("serial"));
                tenant.PK = c.getInt(c.getColumnIndex("PK"));
                tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                tenant.Name = c.getString(c.getColumnIndex("Name"));
                tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                tenant.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                tenant.QBId = c.getString(c.getColumnIndex("QBId"));
                tenant.QBPassword = c.getString(c.getColumnIndex("QBPassword"));

                return tenant;

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }
        return null;
    }

    /**
     * Counts rows whose ApparmentNumber equals the argument, ignoring BuldingNumber, so equal
     * apartment numbers in different buildings are counted together. Returns -1 on a
     * SQLiteException, which callers must tell apart from a count of 0.
     */
    public static int GetNumTenantInAppartment(int appartmentNumber) {

        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE ApparmentNumber = " + appartmentNumber,
                        null);

                // getCount is read before finally closes the cursor, so the count survives the
                // return.
                return c.getCount();

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }

        return -1;
    }

    /**
     * Returns the smallest positive serial not held by any stored row. The value is not reserved,
     * so two calls made before either tenant is saved return the same number.
     */
    public static int GetNextSerial() {

        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            // Starts empty so that, if the query fails, the search below still runs and yields 1.
            int[] serials = new int[0];
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

                // DISTINCT and serial > 0 keep repeats and non-positive values out of the array,
                // which the gap search below relies on.
                c = db.rawQuery("SELECT DISTINCT serial FROM " + TEN_TABLE + " WHERE serial > 0",
                        null);

                // Sized from getCount so each distinct serial fills exactly one slot.
                serials = new int[c.getCount()];

                if (c.moveToFirst()) {

                    int index = 0;
                    do {
                        // NULL, zero and repeated serials are left out by the query.
                        serials[index] = c.getInt(c.getColumnIndex("serial"));
                        index++;
                    } while (c.moveToNext());

                }

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }

            // lowest positive serial not yet in use
            Arrays.sort(serials);
            // After sorting, slot i holds i+1 while the serials run without a gap, so the first
            // mismatch marks the gap. Example: {4,1,2} sorts to {1,2,4}; slot 2 holds 4, not 3, so
            // 3 is returned.
            for (int i = 0; i < serials.length; i++)
                if (serials[i] != i + 1)
                    return i + 1;

            // With no gap the next number past the end is returned: {1,2,3} gives 4, and an empty
            // array gives 1.
            return serials.length + 1;
        }
    }

    /**
     * Deletes only rows whose PK is greater than 0; rows whose PK is zero, negative or NULL stay
     * in the table. A failure is only logged.
     */
    public static void DeleteAll() {

        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
           
                db.delete(TEN_TABLE, "PK > 0", null);
            

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (db != null)
                    db.close();
            }
        }

    }

    /**
     * Same row mapping as GetAll, limited to one ApparmentNumber across all buildings. Returns an
     * empty list when nothing matches or on error.
     */
    public static ArrayList<Tenant> GetTenantInAppartment(int appartmentNumber) {

        Context context = App.GetContext();
        ArrayList<Tenant> tenants = new ArrayList<>();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");

                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + " WHERE ApparmentNumber = " + appartmentNumber,
                        null);

                // When no row matches, moveToFirst is false and the list stays empty.
                if (c != null && c.moveToFirst()) {
                    do {
                        Tenant tenant = new Tenant();
                        tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                        tenant.serial = c.getInt(c.getColumnIndex("serial"));
                        tenant.PK = c.getInt(c.getColumnIndex("PK"));
                        tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                        tenant.Name = c.getString(c.getColumnIndex("Name"));
                        tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                        tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                        tenant.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                        tenant.QBId = c.getString(c.getColumnIndex("QBId"));
                        tenant.QBPassword = c.getString(c.getColumnIndex("QBPassword"));

                        tenants.add(tenant);
                    } while (c.moveToNext());
                }

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }

        return tenants;
    }

    /**
     * Returns the first row whose Cellolar equals the given string exactly, or null when none
     * matches or on a SQLiteException. Values stored with different spacing or prefixes do not
     * match.
     */
    public static Tenant GetTanantByPhoneNumber(String cellolar) {

        Context context = App.GetContext();
        synchronized (TEN_TABLE) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TEN_TABLE
                        + " (PK INT, LastName VARCHAR, Name VARCHAR, Cellolar VARCHAR," +
                        " DeviceToken VARCHAR, QBId VARCHAR, ApparmentNumber INT, BuldingNumber INT, serial INT, QBPassword VARCHAR);");
                Tenant tenant = new Tenant();

                // The phone number is bound as a ? argument rather than concatenated, so quotes or
                // other characters in it are matched literally.
                c = db.rawQuery("SELECT * FROM " + TEN_TABLE + "  WHERE Cellolar = ?; " , new String[] { cellolar });

                        if (!c.moveToFirst()) {
                    return null;
                }

                tenant.ApparmentNumber = c.getInt(c.getColumnIndex("ApparmentNumber"));
                tenant.serial = c.getInt(c.getColumnIndex("serial"));
                tenant.PK = c.getInt(c.getColumnIndex("PK"));
                tenant.BuldingNumber = c.getInt(c.getColumnIndex("BuldingNumber"));
                tenant.Name = c.getString(c.getColumnIndex("Name"));
                tenant.LastName = c.getString(c.getColumnIndex("LastName"));
                tenant.Cellolar = c.getString(c.getColumnIndex("Cellolar"));
                tenant.DeviceToken = c.getString(c.getColumnIndex("DeviceToken"));
                tenant.QBId = c.getString(c.getColumnIndex("QBId"));
                tenant.QBPassword = c.getString(c.getColumnIndex("QBPassword"));

                return tenant;

            } catch (SQLiteException se) {
                Log.e("dev", "Could not create records" + se.getMessage());

            } finally {
                if (c != null)
                    c.close();
                if (db != null)
                    db.close();
            }
        }
        return null;
    }

}
