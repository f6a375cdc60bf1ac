/*
 * Opens the association database file and creates its one table from
 * DBAssociation.ASSOCIATION_TABLE_CREATION the first time the file is created; onUpgrade does
 * nothing.
 */
package com.welvavex.oculus.core.mobile.association.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAssociationHelper extends SQLiteOpenHelper {

	public DBAssociationHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBAssociation.ASSOCIATION_TABLE_CREATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i2) {
	}
}
