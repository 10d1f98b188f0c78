/*
 * Keeps Tenant entries (PK, Name, Cellolar) in HC_TABLE of the AP_DB SQLite database and lets
 * callers add, look up, count, test and delete them. Every method opens the database from
 * App.GetContext(), creates the table if it is missing, runs one statement and closes the cursor
 * and database in finally. The lock on the HC_TABLE constant is held throughout, so calls on this
 * class don't interleave. The table has no key or unique constraint, so two rows may share a PK or
 * Cellolar. An SQLiteException is logged and answered with -1, null, false or 0, depending on the
 * method.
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

public class DBHouseCommittee {
	
	private static final String AP_DB = "AP_DB";
	private static final String HC_TABLE = "HC_TABLE";
	
	public static void Add(Tenant obj)
	{
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		ContentValues content = new ContentValues();

	    		content.put("PK", obj.PK);
	    		content.put("Cellolar", obj.Cellolar);
	    		content.put("Name", obj.Name);

	    		sqliteDB.insert(HC_TABLE, null, content);
	    	}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
	}
	
	public static int Remove(String cellolar)
	{
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		// Deletes every row whose Cellolar equals the argument, which is bound as a
	    		// parameter, and returns how many went; for example, 2 if the same number was
	    		// added twice.
	    		return sqliteDB.delete(HC_TABLE, " Cellolar =  ?" , new String[] { cellolar });
	    	}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
		// -1 marks a caught SQLiteException, so a caller can tell it apart from 0 rows deleted.
		return -1;
	}

	public static Tenant Get(int pk)
	{
		SQLiteDatabase sqliteDB = null;
		Cursor resultSet = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		Tenant obj = new Tenant();
	    		// pk is an int, so concatenating it into the SQL can only add a number to the
	    		// query.
	    		resultSet = sqliteDB.rawQuery("SELECT * FROM " + HC_TABLE + " WHERE PK = " + pk,null);
	    		   
	    		// No matching row gives null, the same value returned after an SQLiteException, so
	    		// callers can't tell the two apart. With several rows for one PK, only the first
	    		// row the cursor returns is read.
	    		if(!resultSet.moveToFirst())
	    			return null;
	    		
	    		obj.PK = resultSet.getInt(resultSet.getColumnIndex("PK"));
	    		obj.Name = resultSet.getString(resultSet.getColumnIndex("Name"));
	    		obj.Cellolar = resultSet.getString(resultSet.getColumnIndex("Cellolar"));

	    		return obj;
	    	}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(resultSet != null)
	    			resultSet.close();
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
		return null;
	}
	
	public static boolean IsCellularExist(String cellolar)
	{
		SQLiteDatabase sqliteDB = null;
		Cursor resultSet = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		resultSet = sqliteDB.rawQuery("SELECT * FROM " + HC_TABLE + " WHERE Cellolar = ?",new String[] { cellolar });
	    		
	    		// getCount counts the matching rows, so one or more gives true; the error path
	    		// below also gives false.
	    		if(resultSet.getCount() == 0)
	    			return false;
	    		else
	    			return true;
	    		}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(resultSet != null)
	    			resultSet.close();
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
		return false;
	}
	
	public static int GetCount()
	{
		SQLiteDatabase sqliteDB = null;
		Cursor resultSet = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		// Loads all rows only to count them, and 0 comes back both for an empty table and
	    		// after an error.
	    		resultSet = sqliteDB.rawQuery("SELECT * FROM " + HC_TABLE,null);
	    		
	    		return resultSet.getCount();
	    	}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(resultSet != null)
	    			resultSet.close();
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
		return 0;
	}
	
	public static void DeleteAll() {
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		synchronized (HC_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + HC_TABLE + " (PK INT, Name VARCHAR, Cellolar VARCHAR);");
	    		// Only rows with PK above 0 are deleted; a row added with PK 0, a negative PK or a
	    		// null PK stays, so for example PK -1 survives DeleteAll.
	    		sqliteDB.delete(HC_TABLE, "PK > 0" , null);
	    	}
	    	catch(SQLiteException se)
	    	{
	    		Log.e("devlog", "Could not create records" + se.getMessage());
	    	}
	    	finally
	    	{
	    		if(sqliteDB != null)
	    			sqliteDB.close();
	    	}
		}
	}
	
}
