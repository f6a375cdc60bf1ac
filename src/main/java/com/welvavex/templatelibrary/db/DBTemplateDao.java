/*
 * Maps DBTemplate objects to rows of the "Template" table, which has three nullable TEXT columns:
 * TEMPLATE_ID, NAME and TEMPLATE. The key type is Void and the table has no primary key, so the
 * key methods return null or false and rows cannot be fetched or updated by key. bindValues writes
 * fields to statement parameters 1 to 3 and readEntity reads them back from cursor offsets 0 to 2.
 * The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets
 * must stay in step; reordering one without the others would put values in the wrong columns.
 */
package com.welvavex.templatelibrary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBTemplateDao extends AbstractDao<DBTemplate, Void> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "Template";

    /**
     * Properties of entity DBTemplate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the first column; the bind index for the same field is ordinal plus one,
         * because statement parameters start at 1.
         */
        public final static Property TemplateId = new Property(0, String.class, "templateId", false, "TEMPLATE_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Template = new Property(2, String.class, "template", false, "TEMPLATE");
    }


    public DBTemplateDao(DaoConfig config) {
        super(config);
    }
    
    public DBTemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY, UNIQUE or NOT NULL constraint is declared, so several rows may share a
        // TEMPLATE_ID and any column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"Template\" (" + //
                "\"TEMPLATE_ID\" TEXT," + // 0: templateId
                "\"NAME\" TEXT," + // 1: name
                "\"TEMPLATE\" TEXT);"); // 2: template
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Template\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBTemplate entity) {
        // Clearing first means a null field leaves its parameter as SQL NULL instead of keeping
        // the value bound for the previous entity on a reused statement.
        stmt.clearBindings();
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(1, templateId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String template = entity.getTemplate();
        if (template != null) {
            stmt.bindString(3, template);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBTemplate entity) {
        stmt.clearBindings();
 
        String templateId = entity.getTemplateId();
        if (templateId != null) {
            stmt.bindString(1, templateId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String template = entity.getTemplate();
        if (template != null) {
            stmt.bindString(3, template);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DBTemplate readEntity(Cursor cursor, int offset) {
        // Offset lets the entity's columns start anywhere in the cursor; each isNull check turns
        // SQL NULL into Java null.
        DBTemplate entity = new DBTemplate( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // templateId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // template
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTemplate entity, int offset) {
        // Same column mapping as the constructor form, but fills an existing instance in place.
        entity.setTemplateId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTemplate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DBTemplate entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DBTemplate entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(DBTemplate entity) {
        // False for every entity, in line with getKey always returning null.
        return false;
    }

}
