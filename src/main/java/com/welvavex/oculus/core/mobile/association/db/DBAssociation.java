/*
 * Wraps the single association table in an SQLite database. The open methods create a
 * DBAssociationHelper on first use and store the database it hands out. Insert, update, retrieve
 * and delete then run against that stored handle, so one of the open methods must be called first
 * on each instance. Each SQL method catches its own exceptions and reports failure through its
 * return value.
 */
package com.welvavex.oculus.core.mobile.association.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.log4j.Logger;

public class DBAssociation {

	/**
	 * Passed to DBAssociationHelper; SQLiteOpenHelper calls onCreate for a new file and calls
	 * onUpgrade only when this number rises above the stored one.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "Association";
	public static final String TABLE_NAME = "Association_Table";
	public static final String TID = "TID";
	public static final String NAME = "NAME";
	public static final String DESC = "DESC";
	public static final String PMRYTID = "PMRYTID";
	public static final String SECNDTID = "SECNDTID";
	public static final String ACCOUNTTID = "ACCOUNTTID";
	public static final String TYPE = "TYPE";
	public static final String LIFESTATE = "LIFESTATE";
	public static final String CRTDDT = "CRTDDT";
	public static final String UPTDT = "UPTDT";
	public static final String STARTDT = "STARTDT";
	public static final String ENDDT = "ENDDT";
	public static final String PROP = "PROP";
	public static final String SYNCSTATUS = "SYNCSTATUS";
	public static final String RETRYCOUNT = "RETRYCOUNT";
	public static final String ISDELETE = "ISDELETE";
	/**
	 * Every column is text except SYNCSTATUS, RETRYCOUNT and ISDELETE, which are integers. The
	 * table has no primary key, so rows are told apart only by the values the helper's queries
	 * match on.
	 */
	public static final String ASSOCIATION_TABLE_CREATION = "create table Association_Table (TID text,NAME text,DESC text,PMRYTID text,SECNDTID text,ACCOUNTTID text,TYPE text,LIFESTATE text,CRTDDT text,UPTDT text,STARTDT text,ENDDT text,PROP text,SYNCSTATUS integer,RETRYCOUNT integer,ISDELETE integer);";

	SQLiteDatabase sqLiteDatabase;
	Context context;
	DBAssociationHelper sqLiteHelper;
	Logger mLog = Logger.getLogger(String.valueOf(DBAssociation.class));

	@SuppressWarnings("static-access")
	public DBAssociation(Context c)
	{
		context = c;
	}

	public SQLiteDatabase openToRead() {
		// One helper per instance; every open returns its shared database.
		if (sqLiteHelper == null) sqLiteHelper = new DBAssociationHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return sqLiteDatabase;
	}

	public SQLiteDatabase openToWrite() {
		if (sqLiteHelper == null) sqLiteHelper = new DBAssociationHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return sqLiteDatabase;
	}

	/**
	 * Requires an earlier open, because the field is null until one has run.
	 */
	public void close() {
		sqLiteDatabase.close();
	}

	public boolean isOpen() {
		return sqLiteDatabase.isOpen();
	}

	/**
	 * SQL Insert
	 */
	public long insert(ContentValues values)
	{
		// SQLiteDatabase.insert returns -1 on error. If it throws instead, the result here is -1 as well.
		long row = -1;
		try{
			row = sqLiteDatabase.insert(TABLE_NAME, null, values);
		}catch (Exception e){
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * SQL Update
	 */
	public long update(ContentValues values, String where, String[] whereArgs)
	{
		// The result is 0 when no row matched and -1 when the update threw.
		int i = -1;
		try{
			i = sqLiteDatabase.update(TABLE_NAME, values, where, whereArgs);
		}catch (Exception e){
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * SQL Select
	 */
	public Cursor retrieve(String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A thrown query leaves this null, and AssociationContentProvider passes the null back to
		// its caller.
		Cursor cursor = null;
		try{
			cursor = sqLiteDatabase.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		}catch (Exception e){
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * SQL Delete
	 */
	public int delete(String where, String[] whereArgs)
	{
		// Follows the same convention as update: -1 if the delete threw, otherwise the number of
		// rows removed.
		int i = -1;
		try{
			i = sqLiteDatabase.delete(TABLE_NAME, where, whereArgs);
		}catch (Exception e){
			e.printStackTrace();
		}
		return i;
	}

}
