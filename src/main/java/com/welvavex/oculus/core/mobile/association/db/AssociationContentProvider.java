/*
 * Exposes the association table as a content provider over a DBAssociation instance created in
 * onCreate. Each query, insert, update and delete opens the database through that helper first and
 * then runs against the single table; the URI passed in is not examined. Exceptions are printed
 * and swallowed, so callers get a null cursor or a default count instead of an error.
 */
package com.welvavex.oculus.core.mobile.association.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.apache.log4j.Logger;

public class AssociationContentProvider extends ContentProvider {

	public static final String AUTHORITIES = "com.welvavex.oculus.core.mobile.association.AssociationContentProvider";
	public static final String URL = "content://" + AUTHORITIES
			+ "/Association";
	public static final Uri CONTENT_URI = Uri.parse(URL);

	public static final int uriCode = 1;

	static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	DBAssociation databaseHelper;
	SQLiteDatabase database;
	Logger mLog = Logger.getLogger(String.valueOf(AssociationContentProvider.class));

	static {
		uriMatcher.addURI(AUTHORITIES, "/Association", uriCode);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		databaseHelper = new DBAssociation(context);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			mLog.debug("inside AssociationContentProvider query method - selection -  " + selection );
			// The open is repeated on every call because retrieve uses whatever database handle
			// the most recent open left in DBAssociation.
			databaseHelper.openToRead();
			cursor = databaseHelper.retrieve(projection, selection,
					selectionArgs, sortOrder);
			if(cursor != null)
				mLog.debug("inside AssociationContentProvider query method cursor not null");
			else
				mLog.debug("inside AssociationContentProvider query method cursor  null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
			try {
				database = databaseHelper.openToWrite();
				databaseHelper.insert(values);
			} catch (Exception e) {
				e.printStackTrace();

			}
			// The request URI is returned as is, whether or not the row was inserted, rather than
			// a URI for the new row.
			return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int countDelete = 0;
		try {
			database = databaseHelper.openToWrite();
			countDelete = databaseHelper.delete(selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero when opening failed; DBAssociation.delete itself yields -1 when the delete throws.
		return countDelete;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		long countUpdate = 0;
		try {
			database = databaseHelper.openToWrite();
			countUpdate = databaseHelper.update(values, selection,
					selectionArgs);
			mLog.debug("AssociationContentProvider rowsupdated in update: " + countUpdate + ", selection - " + selection + ", values - " + values + ", selectionArgs - " + selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// DBAssociation.update returns a long, which is cast back here; it is -1 when the update
		// threw and 0 when no row matched.
		return (int) countUpdate;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
