/*
 * Exposes two tables of a greenDAO database, template and templatedata, through Android's
 * ContentProvider interface. onCreate opens the database and obtains the DAOs, which are used only
 * to reach the underlying SQLiteDatabase. query, insert, update and delete match the URI to one
 * table and run the plain SQLite call with the caller's selection. Only the two bare paths under
 * AUTHORITY match, and every operation catches its own exceptions, including the unknown-URI
 * error, returning null or 0 instead.
 */
package com.welvavex.templatelibrary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.welvavex.templatelibrary.db.DBTemplateDao;
import com.welvavex.templatelibrary.db.DBTemplateDataDao;
import com.welvavex.templatelibrary.db.DaoMaster;
import com.welvavex.templatelibrary.db.DaoSession;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * This provider uses Template generated database
 *
 */
public class TemplateContentProvider extends ContentProvider {

    // used for the UriMatcher
    private static final int TEMPLATE = 70;
    /**
     * These are the match codes sURIMatcher returns; they only need to differ from each other and
     * from NO_MATCH.
     */
    private static final int TEMPLATE_DATA = 80;

    private static final String BASE_TEMPLATE_PATH = "templates";
    private static final String BASE_TEMPLATE_DATA_PATH = "templatedatas";
    /**
     * DelegateTemplateAPI.invokeSyncAdapter uses the same constant when it requests a sync.
     */
    public static final String AUTHORITY = "com.welvavex.fsm.installer.template.provider";

    /**
     * Built from AUTHORITY plus the same base paths registered with sURIMatcher, so both public
     * URIs are always matched.
     */
    public static final Uri TEMPLATE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_TEMPLATE_PATH);

    public static final Uri TEMPLATE_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_TEMPLATE_DATA_PATH);

    // Used to construct a URI Matcher
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, BASE_TEMPLATE_PATH, TEMPLATE);
        sURIMatcher.addURI(AUTHORITY, BASE_TEMPLATE_DATA_PATH, TEMPLATE_DATA);
    }

    protected DaoMaster daoMaster;
    protected DaoSession daoSession;
    protected SQLiteDatabase db;

    private DBTemplateDao dbTemplateDao;
    private DBTemplateDataDao dbTemplateDataDao;


    @Override
    public boolean onCreate() {
        // The base helper creates the tables and, unlike DevOpenHelper, leaves them and their
        // stored templates and form data in place when the schema version rises.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(getContext(), "templateDB", null) {
        };
        // Opening the writable database here creates the tables on first run, before any other
        // method uses the DAOs.
        db = helper.getWritableDatabase();
        // Built over a plain SQLiteDatabase, which greenDAO wraps in StandardDatabase; that is why
        // the other methods can cast getDatabase() to that type.
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        dbTemplateDao = daoSession.getDBTemplateDao();
        dbTemplateDataDao = daoSession.getDBTemplateDataDao();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            int uriType = sURIMatcher.match(uri);
            SQLiteDatabase sqlDB = null;
            StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDao.getDatabase();
            sqlDB = standardDatabase.getSQLiteDatabase();
            switch (uriType) {
                case TEMPLATE:
                    // Table names are literal strings and must match the greenDAO entities'
                    // tables; groupBy and having are not used.
                    cursor = sqlDB.query("template", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                case TEMPLATE_DATA:
                    cursor = sqlDB.query("templatedata", projection, selection,
                            selectionArgs, null, null, sortOrder);
                    break;
                default:
                    // Thrown for unmatched URIs but caught just below, so the caller receives a
                    // null cursor.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null in every case, even after a successful insert, because both insert helpers
        // return null.
        Uri newUri = null;
        try {
            final int uriType = sURIMatcher.match(uri);
            switch (uriType) {
                case TEMPLATE:
                    newUri = insertTemplate(uri, values);
                    break;
                case TEMPLATE_DATA:
                    newUri = insertTemplateData(uri, values);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri + ", uriType - " + uriType);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // 0 is returned for unknown URIs and failures as well as when no rows matched.
        int updateRecords = 0;
        try {
            int uriType = sURIMatcher.match(uri);
            Log.d("library","uri =" + uri + " , " + uriType);
            switch (uriType) {
            case TEMPLATE:
                updateRecords = updateTemplate(uri, values, selection, selectionArgs);
                break;
            case TEMPLATE_DATA:
                updateRecords = updateTemplateData(uri, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return updateRecords;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 0 is returned both when nothing matched and when the call failed.
        int deleteRecords = 0;
        try {
            int uriType = sURIMatcher.match(uri);
            switch (uriType) {
                case TEMPLATE:
                    deleteRecords = deleteTemplate(uri, selection, selectionArgs);
                    break;
                case TEMPLATE_DATA:
                    deleteRecords = deleteTemplateData(uri, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri + " , uriType - " + uriType);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return deleteRecords;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public Uri insertTemplate(Uri uri, ContentValues values) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        // The row id is discarded. On a constraint failure SQLiteDatabase.insert logs and returns
        // -1 rather than throwing.
        sqlDB.insert("template", null, values);
        return null;
    }

    public Uri insertTemplateData(Uri uri, ContentValues values) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDataDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        sqlDB.insert("templatedata", null, values);
        return null;
    }
    
    

    public int updateTemplate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        // Returns the number of rows changed; a null selection updates every row in the table.
        return sqlDB.update("template", values, selection, selectionArgs);
    }

    public int updateTemplateData(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDataDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        return sqlDB.update("templatedata", values, selection, selectionArgs);
    }

    public int deleteTemplate(Uri uri, String selection, String[] selectionArgs) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        // A null selection deletes every row in the table.
        return sqlDB.delete("template", selection, selectionArgs);
    }

    public int deleteTemplateData(Uri uri, String selection, String[] selectionArgs) {
        StandardDatabase standardDatabase = (StandardDatabase) dbTemplateDataDao.getDatabase();
        SQLiteDatabase sqlDB = standardDatabase.getSQLiteDatabase();
        return sqlDB.delete("templatedata", selection, selectionArgs);
    }
}
