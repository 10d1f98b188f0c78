/*
 * Stores Call records in CALL_TABLE of the app-private SQLite database AP_DB and reads them back.
 * Each method opens the database through the context from App.GetContext(), creates the table if
 * it is missing, runs one operation and closes the database in finally. All of this happens while
 * holding the lock on the CALL_TABLE constant, so these methods don't overlap. The Call field From
 * is kept in the Sender column. An SQLite error is logged and turned into a no-op, -1, or whatever
 * list has been built so far.
 */
package DataBases;

import Models.Call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.seldelio.intercomclient.App;

import java.util.ArrayList;

public class DBCall {

	/**
	 * Database file name; DBHouseCommittee opens the same file, so both tables live in one
	 * database.
	 */
	private static final String AP_DB = "AP_DB";
	private static final String CALL_TABLE = "CALL_TABLE";
	
	public static void Add(Call obj)
	{
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		// The lock is the interned string constant, so Add, RemoveAll and GetAll run one at a
		// time, and the finally block closes the database before the lock is released.
		synchronized (CALL_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + CALL_TABLE + " ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");
	    		ContentValues content = new ContentValues();

	    		content.put("Data", obj.Data);
	    		content.put("Sender", obj.From);
	    		content.put("Date", obj.Date);

	    		sqliteDB.insert(CALL_TABLE, null, content);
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
	
	public static int RemoveAll()
	{
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		synchronized (CALL_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + CALL_TABLE + " ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");
	    		// The delete result is returned after the finally block has closed the database.
	    		return sqliteDB.delete(CALL_TABLE, null, null);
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
		// Reached only when an SQLiteException was caught above.
		return -1;
	}

	public static ArrayList<Call> GetAll()
	{
		SQLiteDatabase sqliteDB = null;
		Context context = App.GetContext();
		ArrayList<Call> liCall = new ArrayList<Call>();
		Cursor resultSet = null;
		synchronized (CALL_TABLE) {
	    	try
	    	{
    			sqliteDB = context.openOrCreateDatabase(AP_DB, Context.MODE_PRIVATE, null);
	    		sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS " + CALL_TABLE + " ( Data VARCHAR, Sender VARCHAR, Date VARCHAR);");
	    		resultSet = sqliteDB.rawQuery("SELECT * FROM " + CALL_TABLE,null);
	    		   
	    		// moveToFirst is false on an empty table, so the do-while body runs only when
	    		// there is at least one row; otherwise an empty list is returned.
	    		if(resultSet.moveToFirst())
	    		{
	    			do{
	    				Call obj = new Call();
			    		obj.Data = resultSet.getString(resultSet.getColumnIndex("Data"));
			    		obj.From = resultSet.getString(resultSet.getColumnIndex("Sender"));
			    		obj.Date = resultSet.getString(resultSet.getColumnIndex("Date"));
	    				liCall.add(obj);
	    			}while(resultSet.moveToNext());
	    		}
	    	
	    	}
	    	catch(SQLiteException se)
	    	{
	    		// If the error happens partway through the rows, the calls read before it stay in
	    		// the returned list.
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
		return liCall;
	}
	
	
}
