/*
 * Maps Association objects to and from rows of the association table through a ContentResolver
 * aimed at AssociationContentProvider.CONTENT_URI. Reads go through getAssociationList, which
 * queries, converts the cursor with getAssociationFromCursor and closes it. Writes build
 * ContentValues with getContentValues and pass a WHERE clause, most often one matching on primary
 * TID, secondary TID and start date. The sync adapter uses the status-0 list and the composite-key
 * update. deleteAssociationByPmryTid flags rows as deleted and puts synced ones back into that
 * list. Sync status 0 means pending, 1 synced and -1 failed after retries, as the sync adapter
 * sets them.
 */
package com.welvavex.oculus.core.mobile.association.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.oculus.core.mobile.association.to.Association;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AssociationContentProviderHelper {

	ContentResolver mContentResolver;
	Logger mLog = Logger.getLogger(String.valueOf(AssociationContentProviderHelper.class));

	/**
	 * Uses the application-wide context, so the helper can be built where no Context is at hand.
	 */
	public AssociationContentProviderHelper() {
		this(ApplicationContextProvider.getContext().getContentResolver());
	}
	
	public AssociationContentProviderHelper(ContentResolver mContentResolver) {
		this.mContentResolver = mContentResolver;
	}

	public void insertAssociation(Association association) {

		ContentValues contentValues = getContentValues(association);
		// Put after getContentValues so it replaces whatever delete flag the object carried; every
		// inserted row starts not deleted.
		contentValues.put(DBAssociation.ISDELETE, 0);
		mContentResolver.insert(AssociationContentProvider.CONTENT_URI,
				contentValues);
	}

	public ArrayList<Association> getAssociationList(String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Stays null when the cursor is null or has no rows, because getAssociationFromCursor
		// returns null for an empty cursor.
		ArrayList<Association> associationArrayList = null;
		Cursor cursor = mContentResolver.query(
				AssociationContentProvider.CONTENT_URI,
				projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			mLog.debug("getAssociation cursor list: " + cursor.toString());
			associationArrayList = getAssociationFromCursor(cursor);
		}
		// The objects are fully built before this close, so the returned list does not depend on
		// the cursor.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return associationArrayList;
	}


    public ArrayList<Association> getAll() {
        String selection = null;
        return getAssociationList(null, selection, null, null);
    }

    /**
     * Returns the last row, in cursor order, among pending rows for this primary TID that the
     * server has not created; returns null when none match.
     */
    public Association getUnsyncedAssociationByPmryTIdAndAssTIdAsNull(String associationPmryTId) {

        String selectQuery = DBAssociation.SYNCSTATUS + "=0";

        //retrieve only for the not synced and new association , that will contain null assoctation TID
        String selection = DBAssociation.PMRYTID + "=? and " + DBAssociation.TID + " IS NULL and " + selectQuery;
        ArrayList<Association> associationArrayList = getAssociationList(null, selection,
                new String[] { String.valueOf(associationPmryTId) }, null);

        Association association = null;
        // A non-null list always has at least one element, so reading index size - 1 cannot go
        // below zero.
        if (associationArrayList != null) {
            // latest entry
            association = associationArrayList.get(associationArrayList.size() - 1);
        }
        return association;
    }

    /**
     * Selects rows that already have a TID, whatever their sync status.
     */
    public Association getSyncedAssociationByPmryTIdAndAssTIDNotNull(String pmryTId) {

		//retrieve the associations that already have an association TID
		String selection = DBAssociation.PMRYTID + "=? and "
				+ DBAssociation.TID + " IS NOT NULL";

        ArrayList<Association> associationArrayList = getAssociationList(null, selection,
                new String[] { String.valueOf(pmryTId) }, null);

        Association association = null;
		if (associationArrayList != null) {
            // latest entry
            association = associationArrayList.get(associationArrayList.size() - 1);
		}
		return association;
	}

	/**
	 * An open association is one whose end date is still NULL; when several rows are open for the
	 * primary TID, the last one in cursor order is returned.
	 */
	public Association getCurrentAssociationByPrmyTId(String pmryTId) {
		String selection = null;
		selection = DBAssociation.PMRYTID + "=?" + " AND "
				+ DBAssociation.ENDDT + " is NULL";

        ArrayList<Association> associationArrayList = getAssociationList(null, selection,
                new String[] { String.valueOf(pmryTId) }, null);

		Association association = null;
		if (associationArrayList != null) {
            // latest entry
            association = associationArrayList.get(associationArrayList.size() - 1);
		}
		return association;
	}

    /**
     * This is the sync adapter's work list, and rows at status 1 or -1 are left out.
     */
    public ArrayList<Association> getUnSyncedAssociationList() {
        String selection = DBAssociation.SYNCSTATUS + "=0";
        return getAssociationList(null, selection, null, null);
    }

    /**
     * Pending rows that the server has not created yet.
     */
    public ArrayList<Association> getUnSyncedCreateAssociationList() {
        String selection = DBAssociation.TID + " IS NULL and " + DBAssociation.SYNCSTATUS + "=0";
        return getAssociationList(null, selection, null, null);
    }

    /**
     * Pending rows that have a server TID and are flagged deleted, which is the state
     * deleteAssociationByPmryTid leaves a synced row in.
     */
    public ArrayList<Association> getUnSyncedDeleteAssociationList() {
        String selection = DBAssociation.TID + " IS NOT NULL and " + DBAssociation.SYNCSTATUS + "=0"
                + " and " + DBAssociation.ISDELETE + "=1";
        return getAssociationList(null, selection, null, null);
    }

	public int deleteAssociation(String selection, String[] selectionArgs) {
		return mContentResolver.delete(
				AssociationContentProvider.CONTENT_URI, selection,
				selectionArgs);
	}

	/**
	 * Because getContentValues skips null fields, a null field on the object leaves the stored
	 * column unchanged rather than clearing it.
	 */
	public int updateAssociation(Association association, String selection,
			String[] selectionArgs) {
		ContentValues contentValues = getContentValues(association);
		return mContentResolver.update(
				AssociationContentProvider.CONTENT_URI, contentValues,
				selection, selectionArgs);
	}

	/**
	 * Updates every row for the primary TID with the same values, whatever their secondary TID or
	 * start date.
	 */
	public int updateSyncStatus1(Association association, String pmryTId) {
		String selection = DBAssociation.PMRYTID + "=?";
		return updateAssociation(association, selection, new String[] { String.valueOf(pmryTId) });
	}
	
	/**
	 * Only rows for this primary TID whose end date is still NULL are touched, so closed
	 * associations keep their own end dates.
	 */
	public int updateAssociationEndDate(Association association) {
		String selection = DBAssociation.PMRYTID + "=?"
				+ " and " + DBAssociation.ENDDT + " IS NULL "
				;
		return updateAssociation(association, selection,
				new String[] { String.valueOf(association.getPmryTId()) });
	}

	/**
	 * Each of the three key values goes through String.valueOf, so a null one becomes the text
	 * "null" and does not match a row whose column is NULL.
	 */
	public int updateAssociation(Association association) {
		String selection = DBAssociation.PMRYTID + "=?"
							+ " and " + DBAssociation.SECNDTID + "=?"
							+ " and " + DBAssociation.STARTDT + "=?";
		return updateAssociation(association, selection, new String[] { String.valueOf(association.getPmryTId()),
				String.valueOf(association.getScdyTId()), String.valueOf(association.getStartDt()) });
	}

    /**
     * Sets sync status and retry count to 0 on the caller's object before writing, so the row
     * rejoins the sync adapter's work list with all four attempts available.
     */
    public int updateAssociationTId(Association association) {
		association.setSyncStatus(0);
		association.setRetryCount(0);
        String selection = DBAssociation.PMRYTID + "=?"
                + " and " + DBAssociation.SECNDTID + "=?"
                + " and " + DBAssociation.STARTDT + "=?";
        return updateAssociation(association, selection, new String[] { String.valueOf(association.getPmryTId()),
                String.valueOf(association.getScdyTId()), String.valueOf(association.getStartDt()) });
    }

    /**
     * Matches on the server TID, so it reaches only rows the server has already created.
     */
    public int updateAssociationByTId(Association association) {
        String selection = DBAssociation.TID + "=?";
        return updateAssociation(association, selection, new String[] { String.valueOf(association.gettId()) });
    }

	/**
	 * If a not-yet-created row exists for the primary TID, it is only flagged as deleted.
	 * Otherwise a row with a TID is flagged, set back to status 0 and its retries reset. If neither exists,
	 * nothing changes.
	 */
	public void deleteAssociationByPmryTid(String prmyTid) {

		//get unsynced association with association TID value as null and sync status as 0
		Association unsyncedAssociation = getUnsyncedAssociationByPmryTIdAndAssTIdAsNull(prmyTid);
		if(unsyncedAssociation != null) {
			//iff unsynced association exists :
            mLog.debug("deleteAssociationByPmryTid updating delete status for unsynced association");
			//mark the unsynced association as delete
			unsyncedAssociation.setIsDeleted(1);
            mLog.debug("deleteAssociationByPmryTid association: " + unsyncedAssociation.toString());
            //update iff association has same pmry tid, secondary tid and start time
            String selection = DBAssociation.PMRYTID + "=?"
                    + " and " + DBAssociation.SECNDTID + "=?"
                    + " and " + DBAssociation.STARTDT + "=?";
            updateAssociation(unsyncedAssociation, selection, new String[] {
                    String.valueOf(unsyncedAssociation.getPmryTId()), String.valueOf(unsyncedAssociation.getScdyTId()),
                    String.valueOf(unsyncedAssociation.getStartDt()) });
		} else {
			//get association for which associaton TID value NOT NULL
            Association association = getSyncedAssociationByPmryTIdAndAssTIDNotNull(prmyTid);
            if(association != null) {
                mLog.debug("deleteAssociationByPmryTid updating delete status for synced association");
                //mark the synced association as delete
                association.setIsDeleted(1);
                // for the older sync association mark the sync status as 0 if it had already been synced
                association.setSyncStatus(0);
                // Clearing the count gives the re-queued delete the full MAX_RETRY_COUNT attempts,
                // even if the earlier create used some of them.
                association.setRetryCount(0);
                mLog.debug("deleteAssociationByPmryTid syncedAssociation: " + association.toString());
                // store it back so that it goes into the unsynced list
                updateAssociation(association, DBAssociation.TID + "=?",
                        new String[] { String.valueOf(association.gettId()) });
            }
		}
	}

	/**
	 * Deletes every row that shares this primary TID, secondary TID and start date.
	 */
	public int deleteAssociationByPmryScndAndStDtValues(Association association) {

		String selectQuery = DBAssociation.PMRYTID + "=?" + " and "
				+ DBAssociation.SECNDTID + "=?" + " and "
				+ DBAssociation.STARTDT + "=?";

		return deleteAssociation(selectQuery, new String[] { String.valueOf(association.getPmryTId()),
				String.valueOf(association.getScdyTId()), String.valueOf(association.getStartDt()) });
	}

	/**
	 * Returns null for a null association. Null fields are omitted and PROP is stored as its
	 * toString text. Sync status, retry count and delete flag are always included, so every update
	 * rewrites those three columns.
	 */
	public ContentValues getContentValues(Association association) {
		ContentValues contentValues = null;
		if(association!=null) {
			contentValues = new ContentValues();

			if(association.getAccountTId()!= null)
				contentValues.put(DBAssociation.ACCOUNTTID, association.getAccountTId());
			if(association.getCrtTd() != null)
				contentValues.put(DBAssociation.CRTDDT, association.getCrtTd());
			if(association.getDescr() != null)
				contentValues.put(DBAssociation.DESC, association.getDescr());
			if(association.getName()  != null)
				contentValues.put(DBAssociation.NAME, association.getName());
			if(association.getLifeState() != null)
				contentValues.put(DBAssociation.LIFESTATE, association.getLifeState());
			if(association.getPmryTId() != null)
				contentValues.put(DBAssociation.PMRYTID, association.getPmryTId());
			if(association.getScdyTId() != null)
				contentValues.put(DBAssociation.SECNDTID, association.getScdyTId());
			if(association.getProp() != null)
				contentValues.put(DBAssociation.PROP, association.getProp().toString());
			if(association.gettId() != null)
				contentValues.put(DBAssociation.TID, association.gettId());
			if(association.getStartDt() != null)
				contentValues.put(DBAssociation.STARTDT, association.getStartDt());
			if(association.getEndDt() != null)
				contentValues.put(DBAssociation.ENDDT, association.getEndDt());
            if(association.getType() != null)
                contentValues.put(DBAssociation.TYPE, association.getType());

            contentValues.put(DBAssociation.SYNCSTATUS,
                    association.getSyncStatus());
			contentValues.put(DBAssociation.RETRYCOUNT, association.getRetryCount());
			contentValues.put(DBAssociation.ISDELETE, association.getIsDeleted());
		}

		return contentValues;
	}

	/**
	 * Fills each object by column name, so any projection works and unknown columns are skipped;
	 * PROP and UPTDT are not read back. Returns null, not an empty list, when the cursor is null
	 * or empty.
	 */
	public ArrayList<Association> getAssociationFromCursor(Cursor cursor) {
		ArrayList<Association> aArrayList = null;
		if(cursor != null && cursor.getCount()>0) {
			Association association = null;
			aArrayList = new ArrayList<Association>();
			String columns[] = cursor.getColumnNames();

			// A fresh cursor sits before the first row, so moveToNext visits each row once from
			// the start.
			while(cursor.moveToNext()) {
				association = new Association();
				for(int columncount = 0; columncount < columns.length; columncount++) {
					if(columns[columncount].equals(DBAssociation.ACCOUNTTID))
						association.setAccountTId(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.PMRYTID))
						association.setPmryTId(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.SECNDTID))
						association.setScdyTId(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.NAME))
						association.setName(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.DESC))
						association.setDescr(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.TYPE))
						association.setType(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.LIFESTATE))
						association.setLifeState(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.CRTDDT))
						association.setCrtTd(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.STARTDT))
						association.setStartDt(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.ENDDT))
						association.setEndDt(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.TID))
						association.settId(cursor.getString(columncount));
					else if(columns[columncount].equals(DBAssociation.SYNCSTATUS))
						association.setSyncStatus(cursor.getInt(columncount));
                    else if(columns[columncount].equals(DBAssociation.RETRYCOUNT))
					    association.setRetryCount(cursor.getInt(columncount));
					else if(columns[columncount].equals(DBAssociation.ISDELETE))
						association.setIsDeleted(cursor.getInt(columncount));
				}
				aArrayList.add(association);
			}
		}

		return aArrayList;
	}
}
