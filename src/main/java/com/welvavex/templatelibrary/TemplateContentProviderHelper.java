/*
 * Wraps a ContentResolver to read and write two tables exposed by TemplateContentProvider:
 * templates (TEMPLATE_ID, NAME, TEMPLATE) and template data rows (UUID, TEMPLATE_ID,
 * TEMPLATE_DATA, SYNC_STATUS). Every read goes through queryTemplate or queryTemplateDataInfoList.
 * Each of these passes its cursor to a list builder that maps rows by column position and closes
 * the cursor. The lookup helpers then either return that list or pick its first entry. Writes
 * build ContentValues with the same column names, and updates and deletes match on a single bound
 * value. No state is kept beyond the resolver given at construction.
 */
package com.welvavex.templatelibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.templatelibrary.to.TemplateDataInfo;
import com.welvavex.templatelibrary.to.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

 public class TemplateContentProviderHelper {
	    /**
	     * Resolver used by every query, insert, update and delete; it is set once, by a
	     * constructor.
	     */
	    ContentResolver contentResolver;
	    
	    public TemplateContentProviderHelper(ContentResolver contentResolver) {
	        this.contentResolver = contentResolver;
	    }

	    /**
	     * Delegates to the main constructor with the resolver of the context returned by
	     * ApplicationContextProvider.
	     */
	    public TemplateContentProviderHelper() throws Exception {
	        this(ApplicationContextProvider.getContext().getContentResolver());
	    }
	   
	    /**
	     * Queries the stored templates.
	     * @return the matching templates, or null if none were found
	     */
	    public List<TemplateInfo> queryTemplate(final String[] projection, final String selection, final String[] selectionArgs,
	            final String sortOrder) {
	        Uri content = TemplateContentProvider.TEMPLATE_CONTENT_URI;
	        // The cursor goes straight to the list builder, which closes it; a null cursor, which
	        // ContentResolver.query can return, yields null.
	        Cursor cursor = this.contentResolver.query(content, projection, selection, selectionArgs, sortOrder);
	        List<TemplateInfo> allTemplate = getTemplateInfoListFromCursor(cursor);
	        return allTemplate;
	    }
	    
	    public List<TemplateDataInfo> queryTemplateDataInfoList(final String[] projection, final String selection,
	            final String[] selectionArgs, final String sortOrder) {
	        Uri content = TemplateContentProvider.TEMPLATE_DATA_CONTENT_URI;
	        Cursor cursor = this.contentResolver.query(content, projection, selection, selectionArgs, sortOrder);
	        List<TemplateDataInfo> allTemplateDataInfoList = getTemplateDataListFromCursor(cursor);
	        return allTemplateDataInfoList;
	    }
	    
	    /**
	     * Walks the cursor from its first row and maps each row with getTemplateInfoFromCursor, so
	     * the result is null for a null or empty cursor and otherwise holds one entry per row in
	     * cursor order. The cursor is closed here in both cases, so callers must not reuse it.
	     */
	    private static List<TemplateInfo> getTemplateInfoListFromCursor(Cursor cursor) {
	        List<TemplateInfo> dataList = null;
	        
	        if ((cursor != null) && (cursor.moveToFirst())) {
	            dataList = new ArrayList<TemplateInfo>();
	            do {
	                dataList.add(getTemplateInfoFromCursor(cursor));
	            } while (cursor.moveToNext());
	        }
	        
	        if ((cursor != null) && (!cursor.isClosed())) {
	            cursor.close();
	        }
	        
	        return dataList;
	    }
	    
	    /**
	     * Same walk as getTemplateInfoListFromCursor, for template data rows: null for a null or
	     * empty cursor, one entry per row otherwise, and the cursor is closed before returning.
	     */
	    private static List<TemplateDataInfo> getTemplateDataListFromCursor(Cursor cursor) {
	        List<TemplateDataInfo> dataList = null;
	        
	        if ((cursor != null) && (cursor.moveToFirst())) {
	            dataList = new ArrayList<TemplateDataInfo>();
	            do {
	                dataList.add(getTemplateDataFromCursor(cursor));
	            } while (cursor.moveToNext());
	        }
	        
	        if ((cursor != null) && (!cursor.isClosed())) {
	            cursor.close();
	        }
	        
	        return dataList;
	    }
	    
	    
	    /**
	     * Reads columns by index, not by name, so the cursor must have TEMPLATE_ID, NAME and
	     * TEMPLATE as its first three columns; the lookups in this class pass a null projection
	     * and so rely on the provider's default column order. SQL NULL becomes a Java null, not an
	     * empty string.
	     */
	    private static TemplateInfo getTemplateInfoFromCursor(final Cursor cursor) {
	    	TemplateInfo templateInfo = null;
	        if (cursor != null) {
	        	templateInfo = new TemplateInfo();
	        	templateInfo.setTemplateId(cursor.isNull(0) ? null : cursor.getString(0));
	        	templateInfo.setName(cursor.isNull(1) ? null : cursor.getString(1));
	        	templateInfo.setTemplate(cursor.isNull(2) ? null : cursor.getString(2));
	        }
	        
	        return templateInfo;
	    }
	    
	    /**
	     * Same positional reading for template data, with UUID, TEMPLATE_ID, TEMPLATE_DATA and
	     * SYNC_STATUS in columns 0 to 3. A NULL sync status becomes -1, which is distinct from the
	     * 0 used for unsynched rows.
	     */
	    private static TemplateDataInfo getTemplateDataFromCursor(Cursor cursor) {
	        TemplateDataInfo templateDataInfo = new TemplateDataInfo();
	        if (cursor != null) {
	        	templateDataInfo.setUuid(cursor.isNull(0) ? null : cursor.getString(0));
	        	templateDataInfo.setTemplateId(cursor.isNull(1) ? null : cursor.getString(1));
	        	templateDataInfo.setTemplateData(cursor.isNull(2) ? null : cursor.getString(2));
	        	templateDataInfo.setSyncStatus(cursor.isNull(3) ? -1 : cursor.getInt(3));
	        }
	        
	        return templateDataInfo;
	    }
	    
	    /**
	     * Updates the stored template that has the same template id.
	     * @param templateData the template to store
	     */
	    public void updateTemplate(TemplateInfo templateData) {
	    	// Matches on TEMPLATE_ID only. The values also carry TEMPLATE_ID, so matched rows keep
	    	// the same id and have NAME and TEMPLATE replaced. If no row has that id, nothing
	    	// changes and no row is inserted.
	    	System.out.println("Updating template - " + templateData);
	        String where = "TEMPLATE_ID = ?";
	        String[] selectionArgs = { String.valueOf(templateData.getTemplateId()) };
	        ContentValues values = getTemplateContentValues(templateData);
	        contentResolver.update(TemplateContentProvider.TEMPLATE_CONTENT_URI, values, where, selectionArgs);
	    }
	    
	    
	    /**
	     * Inserts unconditionally; no lookup for an existing TEMPLATE_ID is made first.
	     */
	    public void insertTemplate(TemplateInfo templateData) {
	        ContentValues values = getTemplateContentValues(templateData);
	        contentResolver.insert(TemplateContentProvider.TEMPLATE_CONTENT_URI, values);
	    }
	    
	    /**
	     * Maps a TemplateInfo to the three template columns; a null field is stored as SQL NULL,
	     * which getTemplateInfoFromCursor reads back as null.
	     */
	    public static ContentValues getTemplateContentValues(TemplateInfo templateData) {
	        ContentValues values = new ContentValues();
	        values.put("TEMPLATE_ID", templateData.getTemplateId());
	        values.put("NAME", templateData.getName());
	        values.put("TEMPLATE", templateData.getTemplate());

	        return values;
	    }
	    
	    /**
	     * Matches on UUID alone, so every data row with that UUID is overwritten, whatever its
	     * TEMPLATE_ID.
	     */
	    public void updateTemplateData(TemplateDataInfo templateDataInfo) {
	        String where = "UUID = ?";
	        String[] selectionArgs = { String.valueOf(templateDataInfo.getUuid()) };
	        ContentValues values = getTemplateDataContentValues(templateDataInfo);
	        contentResolver.update(TemplateContentProvider.TEMPLATE_DATA_CONTENT_URI, values, where, selectionArgs);
	    }
	    
	    public void insertTemplateData(TemplateDataInfo templateDataInfo) {
	        ContentValues values = getTemplateDataContentValues(templateDataInfo);
	        contentResolver.insert(TemplateContentProvider.TEMPLATE_DATA_CONTENT_URI, values);
	    }
	    
	    public static ContentValues getTemplateDataContentValues(TemplateDataInfo templateDataInfo) {
	        ContentValues values = new ContentValues();
	        values.put("UUID", templateDataInfo.getUuid());
	        values.put("TEMPLATE_ID", templateDataInfo.getTemplateId());
	        values.put("TEMPLATE_DATA", templateDataInfo.getTemplateData());
	        values.put("SYNC_STATUS", templateDataInfo.getSyncStatus());
	        return values;
	    }
	    
	    /**
	     * The long id is bound as its decimal text, for example 42 becomes "42", and is compared
	     * with TEMPLATE_ID.
	     */
	    public void deleteTemplate(long formId) {
	        String where = "TEMPLATE_ID = ?";
	        String[] selectionArgs = { String.valueOf(formId) };
	        contentResolver.delete(TemplateContentProvider.TEMPLATE_CONTENT_URI, where, selectionArgs);
	    }
	    
	    /**
	     * A null selection matches every row, so this empties the template table.
	     */
	    public void deleteAllTemplates() {
	        contentResolver.delete(TemplateContentProvider.TEMPLATE_CONTENT_URI, null, null);
	    }
	    
	    public void deleteTemplateData(String formDataId) {
	        String where = "UUID = ?";
	        String[] selectionArgs = { String.valueOf(formDataId) };
	        contentResolver.delete(TemplateContentProvider.TEMPLATE_DATA_CONTENT_URI, where, selectionArgs);
	    }
	    
	    /**
	     * Same as deleteAllTemplates, for the template data table.
	     */
	    public void deleteAllTemplateData() {
	        contentResolver.delete(TemplateContentProvider.TEMPLATE_DATA_CONTENT_URI, null, null);
	    }
	    
	    /**
	     * Chooses between update and insert by counting rows that match both UUID and TEMPLATE_ID.
	     * Exactly one match updates; zero or several matches insert. For example, if two stored
	     * rows match the pair, a third is inserted. The update branch matches on UUID only, so it
	     * rewrites every row with that UUID.
	     */
	    public void storeOrUpdateTemplateData(TemplateDataInfo templateDataInfo) {
	        String selection = "UUID = ?"
	                + " AND " 
	                + "TEMPLATE_ID = ?";
	        String[] selectionArgs = new String[] { String.valueOf(templateDataInfo.getUuid()),
	        		String.valueOf(templateDataInfo.getTemplateId()) };
	        List<TemplateDataInfo> templateDataObjList = queryTemplateDataInfoList(null, selection, selectionArgs, null);

	        if ((templateDataObjList != null) && (templateDataObjList.size() == 1)) {
	            updateTemplateData(templateDataInfo);
	        } else {
	            insertTemplateData(templateDataInfo);
	        }
	    }
	    
	    /**
	     * Returns the first row whose UUID matches, in the provider's default order since no sort
	     * is given, or null when none does.
	     */
	    public TemplateDataInfo getTemplateDataInfo (String id) {
	        String selection = "UUID = ? " ;
	        // String.valueOf turns a null id into the text "null", so a null argument looks for
	        // that literal value rather than for SQL NULL.
	        String[] selectionArgs = new String[] { String.valueOf(id) };

	        List<TemplateDataInfo> templateDataList = queryTemplateDataInfoList(null, selection,
	                selectionArgs, null);
	        TemplateDataInfo templateDataInfo = null;

	        if ((templateDataList != null) && (templateDataList.size() > 0)) {
	        	templateDataInfo = templateDataList.get(0);
	        }
	        return templateDataInfo;
	    }
	    
	    /**
	     * Returns every row with the given UUID, or null when there are none; an empty list is
	     * never returned.
	     */
	    public List<TemplateDataInfo> getTemplateDataInfoList (String uuid) {
	        String selection = "UUID = ? " ;
	        String[] selectionArgs = new String[] { String.valueOf(uuid) };

	        List<TemplateDataInfo> templateDataInfoList = queryTemplateDataInfoList(null, selection,
	                selectionArgs, null);
	        
	        if ((templateDataInfoList != null) && (templateDataInfoList.size() > 0)) {
	        	return templateDataInfoList;
	        }
	        return null;
	    }
	    
	    /**
	     * Rows count as unsynched when SYNC_STATUS equals 0; the result is null when there are
	     * none.
	     */
	    public List<TemplateDataInfo> queryForUnsynchedTemplateData() {
	        String selection = "SYNC_STATUS = ? ";
	        String[] selectionArgs = new String[] { String.valueOf(0) };
	        List<TemplateDataInfo> allUnsynchedTemplateData = queryTemplateDataInfoList(null, selection,
	                selectionArgs, null);
	        return allUnsynchedTemplateData;
	    }

	    /**
	     * Narrows the unsynched query to one UUID; both conditions must hold.
	     */
	    public List<TemplateDataInfo> queryForUnsynchedFormDataForTask(String uuid) {
	        String selection = "SYNC_STATUS = ?"
	                + " AND "
	                + "UUID = ?";
	        String[] selectionArgs = new String[] { String.valueOf(0),
	                String.valueOf(uuid)};

	        List<TemplateDataInfo> allUnsynchedTemplateDataList = queryTemplateDataInfoList(null, selection, selectionArgs,
	                null);
	        return allUnsynchedTemplateDataList;
	    }

	    /**
	     * Null projection, selection and order return every stored template, or null if the table
	     * is empty.
	     */
	    public List<TemplateInfo> getTemplateInfoList() {
	        List<TemplateInfo> templateInfoList = queryTemplate(null, null, null, null);
	        return templateInfoList;
	    }
	    
	    /**
	     * If several templates share the id, only the first match is returned.
	     */
	    public TemplateInfo getTemplateInfo(String formid) {
	        String selection = "TEMPLATE_ID = ?" ;
	        String[] selectionArgs = new String[] { String.valueOf(formid) };
	        List<TemplateInfo> templateInfoList = queryTemplate(null, selection, selectionArgs, null);
	        TemplateInfo templateInfo = null;
	        
	        if ((templateInfoList != null) && (templateInfoList.size() > 0)) {
	        	templateInfo = templateInfoList.get(0);
	        }
	        return templateInfo;
	    }
	    
	    /**
	     * Looks up by NAME; if names repeat, the first row in the provider's default order is
	     * returned.
	     */
	    public TemplateInfo getTemplateInfoByName(String templateName) {
	        String selection = "NAME = ?" ;
	        String[] selectionArgs = new String[] { String.valueOf(templateName) };
	        List<TemplateInfo> templateInfoList = queryTemplate(null, selection, selectionArgs, null);
	        TemplateInfo templateInfo = null;
	        
	        if ((templateInfoList != null) && (templateInfoList.size() > 0)) {
	        	templateInfo = templateInfoList.get(0);
	        }
	        return templateInfo;
	    }
	    
	    /**
	     * Returns all data rows for one template, or null when it has none.
	     */
	    public List<TemplateDataInfo> getTemplateDataInfoByTemplateId(String formId) {
	        String selection = "TEMPLATE_ID = ?";
	        String[] selectionArgs = new String[] { String.valueOf(formId) };
	        List<TemplateDataInfo> templateInfoList = queryTemplateDataInfoList(null, selection, selectionArgs, null);
	        return templateInfoList;
	    }
	}
