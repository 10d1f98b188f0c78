/*
 * Stores Entrance records in a private SQLite database, one table row per record, and reads them
 * back as Entrance objects. Every method opens the database through the application Context, runs
 * CREATE TABLE IF NOT EXISTS, does one query or write, and closes cursor and database in a finally
 * block, so no call order is needed and the first call on a fresh install creates the table. All
 * methods lock the same ENT_TABLE string, so within the process their database accesses run one at
 * a time. The isSecurity column splits rows into groups that the filtered reads, counts and
 * deletes select by value. A caught SQLiteException is logged, not thrown, and methods that return
 * a value then give a default: null, an empty list, 0 or -1.
 */
package DataBases;

import Models.Entrance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercomclient.App;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static members; each method carries its own open-close cycle, so callers need no
 * instance or setup beyond App.GetContext() returning a usable Context.
 */
public class DBEntrance
{
    /**
     * Names the table and is also the object every method synchronizes on; a string constant is
     * one shared object, so the lock stays common to all methods as long as each keeps using this
     * field.
     */
    private static final String ENT_TABLE = "ENT_TABLE_1";
    /**
     * Database file name passed to openOrCreateDatabase with MODE_PRIVATE; every method opens this
     * same file, so all of them work on one table.
     */
    private static final String AP_DB = "AP_DB";
    /**
     * Appended straight after the table name to build the CREATE TABLE statement, hence the
     * leading space and the closing ");". These column names must match the ContentValues keys in
     * AddOrUpdateIfExist and the getColumnIndex lookups in the read methods. CREATE TABLE IF NOT
     * EXISTS leaves an existing table unchanged, so a changed column list only takes effect for a
     * newly created table.
     */
    private static final String ENT_TABLE_PARAMS = " (PK INT, Name VARCHAR, DeviceToken VARCHAR, QBId VARCHAR, QBIdReal VARCHAR, BuldingNumber INT, serial INT, androidOS INT, appartment INT, QBPassword VARCHAR, isSecurity INT);";

    /**
     * Writes ent as a row keyed by ent.PK: it looks for a row with that PK, then updates it or
     * inserts a new one with the same values. Doing the lookup and the write under one lock keeps
     * two calls from this class for the same PK from both finding no row and both inserting.
     */
    public static void AddOrUpdateIfExist(Entrance ent)
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;
            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                // Creating the table here lets this be the first call on a new database; the same
                // line in every method means there is no separate setup step.
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                curser = SQLEntrance.rawQuery("SELECT * FROM " + ENT_TABLE + " WHERE PK = " + ent.PK, null);

                // The same values serve both branches, so an update overwrites every column,
                // including any the caller left at its Entrance default.
                ContentValues values = new ContentValues();

                values.put("PK", ent.PK);
                values.put("DeviceToken", ent.DeviceToken);
                values.put("Name", ent.Name);
                values.put("QBId", ent.QBId);
                values.put("QBIdReal", ent.QBIdReal);
                values.put("appartment", ent.appartment);
                values.put("BuldingNumber", ent.BuldingNumber);
                values.put("serial", ent.serial);
                values.put("QBPassword", ent.QBPassword);
                values.put("isSecurity", ent.isSecurity);
                values.put("androidOS", ent.androidOS);

                // moveToFirst is true when at least one row has this PK. The update's where clause
                // matches every row with that PK, so if several rows share it, all of them receive
                // the same values.
                if (curser.moveToFirst())
                {
                    SQLEntrance.update(ENT_TABLE, values, "PK = " + ent.PK, null);
                }
                else
                {
                    SQLEntrance.insert(ENT_TABLE, null, values);
                }

            }
            catch (SQLiteException se)
            {
                // The failure is only logged; the caller gets no signal and the row may not have
                // been written.
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                // Closing in finally runs after success and after any exception, so neither the
                // cursor nor the database stays open.
                if (curser != null)
                    curser.close();
                if (SQLEntrance != null)
                    SQLEntrance.close();
            }
        }

    }

    /**
     * Deletes rows whose PK matches and returns the count from delete(): 0 when none match, 1 for
     * a single match, more if several rows share the PK, and -1 if a SQLiteException was caught.
     */
    public static int Remove(int PK)
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            int success = -1;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);

                success = SQLEntrance.delete(ENT_TABLE, " PK = " + PK, null);

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if (SQLEntrance != null)
                    SQLEntrance.close();
            }

            return success;
        }
    }


    /**
     * Looks up the row with this PK and copies each column into a new Entrance; returns null when
     * no row matches or a SQLiteException is caught. Only the first matching row is read.
     */
    public static Entrance Get(int PK )
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                Entrance entrance = new Entrance();

                String query = "SELECT * FROM " + ENT_TABLE + " WHERE PK = " + PK;

                curser = SQLEntrance.rawQuery(query, null);

                if (curser.moveToFirst())
                {
                    entrance.serial = curser.getInt(curser.getColumnIndex("serial"));
                    entrance.PK = curser.getInt(curser.getColumnIndex("PK"));
                    entrance.BuldingNumber = curser.getInt(curser.getColumnIndex("BuldingNumber"));
                    entrance.Name = curser.getString(curser.getColumnIndex("Name"));
                    entrance.DeviceToken = curser.getString(curser.getColumnIndex("DeviceToken"));
                    entrance.QBId = curser.getString(curser.getColumnIndex("QBId"));
                    // Only this read is guarded: if looking up or reading QBIdReal throws, the
                    // field keeps its Entrance default and the rest of the row still loads.
                    // getColumnIndex gives -1 for a column the table lacks.
                    try { entrance.QBIdReal = curser.getString(curser.getColumnIndex("QBIdReal")); } catch (Exception e) {}
                    entrance.QBPassword = curser.getString(curser.getColumnIndex("QBPassword"));
                    entrance.isSecurity = curser.getInt(curser.getColumnIndex("isSecurity"));
                    entrance.appartment = curser.getInt(curser.getColumnIndex("appartment"));
                    entrance.androidOS = curser.getInt(curser.getColumnIndex("androidOS"));
                    // Returning inside try still runs the finally block, so the cursor and
                    // database close after all fields have been copied.
                    return entrance;
                }

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if (curser != null)
                    curser.close();
                if (SQLEntrance != null)
                    SQLEntrance.close();
            }
            // Reached when the cursor had no row or the lookup threw a SQLiteException.
            return null;
        }
    }


    /**
     * Counts rows whose isSecurity equals the argument by fetching them and taking the cursor's
     * row count. Example: rows flagged 0, 1, 1 give 2 for GetCount(1) and 1 for GetCount(0); a
     * value no row has, or a caught failure, gives 0.
     */
    public static int GetCount(int isSecurity)
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;
            int count = 0;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);

                // The int is written into the SQL text, so it matches the stored integer;
                // GetCount(1) builds WHERE isSecurity =1.
                String query = "SELECT * FROM " + ENT_TABLE + " WHERE isSecurity =" + isSecurity;

                curser = SQLEntrance.rawQuery(query, null);
                count = curser.getCount();


            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if (curser != null)
                    curser.close();
                if (SQLEntrance != null)
                    SQLEntrance.close();
            }
            return count;
        }
    }


    /**
     * Finds the smallest positive serial not used by any row. The number is only computed, not
     * stored, so it counts as taken only once a row carrying it has been saved, for example
     * through AddOrUpdateIfExist.
     */
    public static int GetNextSerial()
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;
            // Stays empty if opening or querying throws, so the scan below then gives 1.
            int[] arr = new int[0];

            try
            {

                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                String query = "SELECT DISTINCT serial FROM " + ENT_TABLE + " WHERE serial > 0";

                curser = SQLEntrance.rawQuery(query, null);
                // Sized from the row count before the loop, so each distinct serial has a slot and
                // i never runs past the end.
                arr = new int[curser.getCount()];
                if (curser.moveToFirst())
                {
                    int i = 0;
                    do
                    {
                        arr[i++] = curser.getInt(curser.getColumnIndex("serial"));
                    } while (curser.moveToNext());
                }

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(curser != null)
                    curser.close();
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }

            // Sort so that serial i+1 is expected at index i; the scan below then returns the
            // smallest positive serial not in the table. Example: stored serials 3, 1, 5 sort to
            // 1, 3, 5 and give 2; stored 1, 2, 3 give 4; an empty table gives 1. The query leaves
            // out NULL, zero and repeated serials, so 0, 1, 1, 2 also gives 3.
            Arrays.sort(arr);

            // first gap in the sorted serials 1, 2, 3, ...
            for (int i = 0; i < arr.length; i++)
            {
                if (arr[i] != i + 1)
                {
                    return i + 1;
                }
            }

            return arr.length + 1;
        }
    }

    /**
     * Removes every row whose isSecurity equals the argument and leaves rows with other flags; a
     * failure is only logged.
     */
    public static void DeleteAll(int isSecurity)
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                SQLEntrance.delete(ENT_TABLE, "isSecurity = " + isSecurity, null);
            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }
        }
    }


    /**
     * Clears the table by deleting rows with PK > 0; rows whose PK is 0, negative or NULL are
     * kept. Example: PKs -1, 0, 4, 7 leave the rows with -1 and 0.
     */
    public static void DeleteAll()
    {
        Context context = App.GetContext();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                SQLEntrance.delete(ENT_TABLE, "PK > 0", null);
            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }
        }
    }

    /**
     * Returns rows with isSecurity = 1 as new Entrance objects in the order the cursor gives them.
     * The list is created before the lock and is empty, not null, when no row matches or the query
     * fails.
     */
    public static ArrayList<Entrance> GetAllGuards()
    {
        Context context = App.GetContext();
        ArrayList<Entrance> lstEntrances = new ArrayList<Entrance>();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                String query = "SELECT * FROM " + ENT_TABLE + " WHERE isSecurity = 1" ;

                curser = SQLEntrance.rawQuery(query, null);

                // moveToFirst is false on an empty result, which skips the do-while; otherwise the
                // loop runs once per row until moveToNext returns false.
                if (curser.moveToFirst())
                {

                    do
                    {
                        Entrance entrance = new Entrance();
                        entrance.serial = curser.getInt(curser.getColumnIndex("serial"));
                        entrance.PK = curser.getInt(curser.getColumnIndex("PK"));
                        entrance.BuldingNumber = curser.getInt(curser.getColumnIndex("BuldingNumber"));
                        entrance.Name = curser.getString(curser.getColumnIndex("Name"));
                        entrance.appartment = curser.getInt(curser.getColumnIndex("appartment"));
                        try { entrance.QBIdReal = curser.getString(curser.getColumnIndex("QBIdReal")); } catch (Exception e) {}
                        entrance.DeviceToken = curser.getString(curser.getColumnIndex("DeviceToken"));
                        entrance.QBId = curser.getString(curser.getColumnIndex("QBId"));
                        entrance.QBPassword = curser.getString(curser.getColumnIndex("QBPassword"));
                        entrance.isSecurity = curser.getInt(curser.getColumnIndex("isSecurity"));
                        entrance.androidOS = curser.getInt(curser.getColumnIndex("androidOS"));
                        lstEntrances.add(entrance);

                    } while (curser.moveToNext());


                }

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(curser != null)
                    curser.close();
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }
        }
        // Returned after the lock is released; this class keeps no reference to the list, so the
        // caller owns it.
        return lstEntrances;
    }


    /**
     * Returns every row regardless of isSecurity, each copied the same way as in GetAllGuards; an
     * empty table or a caught failure gives an empty list.
     */
    public static ArrayList<Entrance> GetAll()
    {
        Context context = App.GetContext();
        ArrayList<Entrance> lstEntrances = new ArrayList<Entrance>();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;

            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                String query = "SELECT * FROM " + ENT_TABLE ;

                curser = SQLEntrance.rawQuery(query, null);

                if (curser.moveToFirst())
                {

                    do
                    {
                        Entrance entrance = new Entrance();
                        entrance.serial = curser.getInt(curser.getColumnIndex("serial"));
                        entrance.PK = curser.getInt(curser.getColumnIndex("PK"));
                        entrance.BuldingNumber = curser.getInt(curser.getColumnIndex("BuldingNumber"));
                        entrance.Name = curser.getString(curser.getColumnIndex("Name"));
                        try { entrance.QBIdReal = curser.getString(curser.getColumnIndex("QBIdReal")); } catch (Exception e) {}
                        entrance.DeviceToken = curser.getString(curser.getColumnIndex("DeviceToken"));
                        entrance.QBId = curser.getString(curser.getColumnIndex("QBId"));
                        entrance.QBPassword = curser.getString(curser.getColumnIndex("QBPassword"));
                        entrance.isSecurity = curser.getInt(curser.getColumnIndex("isSecurity"));
                        entrance.appartment = curser.getInt(curser.getColumnIndex("appartment"));
                        entrance.androidOS = curser.getInt(curser.getColumnIndex("androidOS"));
                        lstEntrances.add(entrance);

                    } while (curser.moveToNext());


                }

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(curser != null)
                    curser.close();
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }
        }
        return lstEntrances;
    }

    /**
     * Returns rows with isSecurity = 0. Rows flagged with any other value, such as 2 or NULL,
     * appear only in GetAll, so GetAllGuards and GetAllEntrances together cover all rows only when
     * every flag is 0 or 1.
     */
    public static ArrayList<Entrance> GetAllEntrances()
    {
        Context context = App.GetContext();
        ArrayList<Entrance> lstEntrances = new ArrayList<Entrance>();
        synchronized (ENT_TABLE)
        {
            SQLiteDatabase SQLEntrance = null;
            Cursor curser = null;
            try
            {
                SQLEntrance = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
                SQLEntrance.execSQL("CREATE TABLE IF NOT EXISTS " + ENT_TABLE + ENT_TABLE_PARAMS);
                String query = "SELECT * FROM " + ENT_TABLE + " WHERE isSecurity = 0" ;

                curser = SQLEntrance.rawQuery(query, null);

                if (curser.moveToFirst())
                {

                    do
                    {
                        Entrance entrance = new Entrance();
                        entrance.serial = curser.getInt(curser.getColumnIndex("serial"));
                        entrance.PK = curser.getInt(curser.getColumnIndex("PK"));
                        entrance.BuldingNumber = curser.getInt(curser.getColumnIndex("BuldingNumber"));
                        entrance.Name = curser.getString(curser.getColumnIndex("Name"));
                        try { entrance.QBIdReal = curser.getString(curser.getColumnIndex("QBIdReal")); } catch (Exception e) {}
                        entrance.DeviceToken = curser.getString(curser.getColumnIndex("DeviceToken"));
                        entrance.QBId = curser.getString(curser.getColumnIndex("QBId"));
                        entrance.QBPassword = curser.getString(curser.getColumnIndex("QBPassword"));
                        entrance.isSecurity = curser.getInt(curser.getColumnIndex("isSecurity"));
                        entrance.appartment = curser.getInt(curser.getColumnIndex("appartment"));
                        entrance.androidOS = curser.getInt(curser.getColumnIndex("androidOS"));
                        lstEntrances.add(entrance);

                    } while (curser.moveToNext());


                }

            }
            catch (SQLiteException se)
            {
                Log.e("devlog", "Could not create records" + se.getMessage());
            }
            finally
            {
                if(curser != null)
                    curser.close();
                if(SQLEntrance != null)
                    SQLEntrance.close();
            }
        }
        // Like the other list readers, this never returns null; a caught failure leaves whatever
        // rows were added before it.
        return lstEntrances;
    }


}
