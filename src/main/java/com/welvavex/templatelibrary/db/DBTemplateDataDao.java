/*
 * Maps DBTemplateData objects to rows of the "TemplateData" table: UUID, TEMPLATE_ID and
 * TEMPLATE_DATA as TEXT, plus SYNC_STATUS as INTEGER. Like the Template table, it has no primary
 * key, so readKey and getKey return null and hasKey returns false. Writes go through bindValues,
 * which fills statement parameters 1 to 4 in column order. Reads go through readEntity, which
 * takes cursor offsets 0 to 3 in the same order. syncStatus is a nullable Integer, so a missing
 * value is stored and read back as NULL rather than 0.
 */
package com.welvavex.templatelibrary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBTemplateDataDao extends AbstractDao<DBTemplateData, Void> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "TemplateData";

    /**
     * Properties of entity DBTemplateData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Uuid = new Property(0, String.class, "uuid", false, "UUID");
        /**
         * createTable declares no foreign key, so nothing in the schema ties this column to a row
         * in the Template table.
         */
        public final static Property TemplateId = new Property(1, String.class, "templateId", false, "TEMPLATE_ID");
        public final static Property TemplateData = new Property(2, String.class, "templateData", false, "TEMPLATE_DATA");
        /**
         * Declared as Integer.class so a NULL column maps to null rather than a primitive default.
         */
        public final static Property SyncStatus = new Property(3, Integer.class, "syncStatus", false, "SYNC_STATUS");
    }


    public DBTemplateDataDao(DaoConfig config) {
        super(config);
    }
    
    public DBTemplateDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID is plain TEXT with no UNIQUE or PRIMARY KEY constraint, so duplicate UUIDs are not
        // rejected by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"TemplateData\" (" + //
                "\"UUID\" TEXT," + // 0: uuid
                "\"TEMPLATE_ID\" TEXT," + // 1: templateId
                "\"TEMPLATE_DATA\" TEXT," + // 2: templateData
                "\"SYNC_STATUS\" INTEGER);"); // 3: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TemplateData\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBTemplateData entity) {
        // Clearing first keeps a null field from inheriting the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(2, templateId);
        }
 
        String templateData = entity.getTemplateData();
        if (templateData != null) {
            stmt.bindString(3, templateData);
        }
 
        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            // The Integer is unboxed and widened to long, e.g. syncStatus 2 binds as 2L; a null
            // syncStatus leaves parameter 4 as SQL NULL.
            stmt.bindLong(4, syncStatus);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBTemplateData entity) {
        // Same bindings as the DatabaseStatement overload, for the plain Android SQLiteStatement
        // type.
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(2, templateId);
        }
 
        String templateData = entity.getTemplateData();
        if (templateData != null) {
            stmt.bindString(3, templateData);
        }
 
        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            stmt.bindLong(4, syncStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so no key is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DBTemplateData readEntity(Cursor cursor, int offset) {
        DBTemplateData entity = new DBTemplateData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // templateId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // templateData
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTemplateData entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTemplateId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTemplateData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Same mapping as the constructor form, applied to an existing instance.
        entity.setSyncStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DBTemplateData entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DBTemplateData entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(DBTemplateData entity) {
        // False for every entity, since the table has no key.
        return false;
    }

}
