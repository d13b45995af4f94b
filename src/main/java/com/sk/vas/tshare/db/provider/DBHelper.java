/*
 * Owns the SQLite file TshareData.db with one table, tshareState, whose columns come from COLUMNS
 * after an autoincrement _id. setItem reads the current rows through getItem, then inserts when
 * the table is empty or updates the rows sharing the first row's srno, and logs the result through
 * loadDataPrint. getItem wraps its read in a transaction on the writable database that is always
 * marked successful before it ends. setDelete empties the table.
 */
package com.sk.vas.tshare.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private final static int db_version = 1;
    private static final String DB_FILE_NAME = "TshareData.db";

    /**
     * Order matters: getItem reads cursor indexes 1 to 6 in this order, index 0 being _id. Under
     * SQLite rules the declared type LONG gives time numeric affinity.
     */
    private static final String[] COLUMNS = new String[]{
            "mdn TEXT",
    		"mode INTEGER",
            "srno INTEGER",
            "state INTEGER",
            "onenumber INTEGER",
            "time LONG"
    };

    public static String TABLE_NAME = "tshareState";


	protected LogTag TAG = new LogTag("com.sk.vas.tshare.db.provider.DBHelper", "DBHelper", Thread.currentThread());

    /**
     * Builds a debug text of every row, logs it, and returns the first row, or null when the table
     * is empty.
     */
    private ItemRow loadData(){

	    StringBuilder sb = new StringBuilder();
	    List<ItemRow> itemList = getItem();

	    sb.append("NEXT Total count : " + itemList.size() + "\n\n");
	    for(ItemRow  aRow : itemList){
		   sb.append("mdn="+aRow.mdn+" , mode="+aRow.mode+" , srno="+aRow.srno+" , state="+aRow.state+" , time="+aRow.time+"\n");
	    }
	    Log.d(TAG, "[XYZ][DBHelper][loadData] sb = "+sb);
	    if(itemList != null && !itemList.isEmpty())
	    	return itemList.get(0);
		return null;
    }

    public DBHelper(Context context) {
        super(context, DB_FILE_NAME, null, db_version);
    }

	/**
	 * beginTransaction and endTransaction must be paired; endTransaction always marks the
	 * transaction successful, so writes made between them are committed.
	 */
	protected void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}
	protected void endTransaction() {
		getWritableDatabase().setTransactionSuccessful();
		getWritableDatabase().endTransaction();
	}
    /**
     * A null columns argument selects every column in table order, which getItem relies on.
     */
    protected Cursor getAll(String tableName) throws SQLiteException {
        return getReadableDatabase().query(tableName, null, null, null, null, null, null);
    }

    protected void insert(String tableName, ContentValues values) throws SQLiteException {
        getWritableDatabase().insert(tableName, null, values);
    }

    protected void AllDelete(String tableName) throws SQLiteException {
    	getWritableDatabase().delete(tableName, null, null);
	}

    /**
     * Changes every row whose srno equals the argument; the values may carry a different srno,
     * which then replaces it.
     */
    public void update(String tableName, final int srno, ContentValues values) {
        getWritableDatabase().update(tableName, values, "srno=?", new String[]{String.valueOf(srno)});
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the shown COLUMNS this creates _id followed by mdn, mode, srno, state, onenumber
        // and time.
        String query = "create table " + TABLE_NAME + " (_id integer primary key autoincrement ";
        for (int i = 0; i < COLUMNS.length; i++) {
            query += ", " + COLUMNS[i];
        }
        query += " ) ";
        db.execSQL(query);
    }
    
    
    public void setDelete(){
    	AllDelete(TABLE_NAME);
    }


	/**
	 * Inserts only while the table is empty; afterwards it updates rows matching the srno of the first
	 * stored row, and only if
	 * state or onenumber differ from the first stored row, so changes to mdn, mode or time alone
	 * are not written.
	 */
	public void setItem(final String mdn, final int mode, final int srno, final int state, final int onenumber, final long time) throws SQLiteException {
		ContentValues values = new ContentValues();
		values.put("mdn", mdn);
		values.put("mode", mode);
		values.put("srno", srno);
		values.put("state", state);
		values.put("onenumber", onenumber);
		values.put("time", time);

		StringBuilder sb = new StringBuilder();
		List<ItemRow> itemList = getItem();

        // Example: stored row srno=5, state=1, onenumber=0; a call with state=2 updates every row
        // with srno 5 to the new values, the passed srno included, while a call with state=1 and
        // onenumber=0 writes nothing.
        if(itemList != null && itemList.size() > 0){
	        ItemRow  aRow = itemList.get(0);

	        if( state != aRow.state || onenumber != aRow.onenumber ){
		        sb.append("Update Call 이전 데이터 : "+itemList.size()+"\n\n");
		        sb.append("mdn="+aRow.mdn+" , mode="+aRow.mode+" , srno="+aRow.srno+" , state="+aRow.state+" , onenumber="+aRow.onenumber+" , time="+aRow.time+"\n");
		        Log.d(TAG, "[XYZ][DBHelper][setItem] --------- Update Call 이전 데이터 = "+sb);

		        // The stored row's srno, not the argument, selects the rows to update.
		        update(TABLE_NAME, aRow.srno, values);
				loadDataPrint("Update Call 후 저장 데이터 : ");
	        }
        }else {
	        // Reached on the first call, or after setDelete has emptied the table.
	        insert(TABLE_NAME, values);
	        loadDataPrint("Insert Call 후 저장 데이터(최초 저장) : ");
        }
    }

    public List<ItemRow> getItem(){


        List<ItemRow> itemList = new ArrayList<ItemRow>();
        try {
            // The transaction is opened on the writable database, so a read can create or open the
            // file for writing.
            beginTransaction();

            Cursor cursor = getAll(TABLE_NAME);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {

	                    // Indexes start at 1 because index 0 is _id.
	                    String mdn = cursor.getString(1);
	                    int mode = cursor.getInt(2);
	                    int srno = cursor.getInt(3);
	                    int state = cursor.getInt(4);
	                    int onenumber = cursor.getInt(5);
	                    long time = cursor.getLong(6);

	                    ItemRow item = new ItemRow(mdn, mode, srno, state, onenumber, time);
                    	itemList.add(item);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            // A SQLiteException is only printed; the rows read so far are returned.
            e.printStackTrace();
        }finally {
            // Runs even after an exception, so the transaction always ends.
            endTransaction();
        }

        // Never null; an empty table gives an empty list.
        return itemList;
    }


	/**
	 * Reads the table again through getItem and, when rows exist, logs the row count and first row
	 * with msg as the label.
	 */
	public void loadDataPrint(String msg){

		List<ItemRow> itemList = getItem();
		ItemRow  aRow;
		StringBuilder sb = new StringBuilder();

		if(itemList != null && !itemList.isEmpty()){
			aRow = itemList.get(0);
			sb.delete(0, sb.length());
			sb.append("Total count : "+itemList.size()+"\n\n");
			sb.append("mdn="+aRow.mdn+" , mode="+aRow.mode+" , srno="+aRow.srno+" , state="+aRow.state+" , onenumber="+aRow.onenumber+" , time="+aRow.time+"\n");
			Log.d(TAG, "[XYZ][DBHelper][setItem] ---------  "+msg+" = "+sb);
		}else {
			sb.append("데이터 없음");
		}
	}

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }

}
