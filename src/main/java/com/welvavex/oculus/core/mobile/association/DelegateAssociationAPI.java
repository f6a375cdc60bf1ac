/*
 * Builds a client-side facade for association operations, where most request methods pack their
 * arguments into an Android Bundle under keys from the nested BackgroundMethods class and pass it,
 * with an integer method code, to RunMethod inherited from ServiceHelperBase. The base class is
 * constructed with the class name of AssociationBGService and an optional service name, so each
 * instance is tied to that service. One method skips RunMethod and edits the locally stored
 * association directly through AssociationContentProviderHelper. A static requestSync asks the
 * Android sync framework to synchronise the association content provider for a fixed account. The
 * method codes and bundle keys in BackgroundMethods are the contract between these callers and
 * whatever reads the bundles.
 */
package com.welvavex.oculus.core.mobile.association;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelper;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.mobile.association.db.AssociationContentProviderHelper;
import com.welvavex.oculus.core.mobile.association.to.Association;

/**
 * Each request method works the same way: it fills a fresh Bundle and hands it to RunMethod with
 * one code, so callers get no data back through these methods themselves.
 */
public class DelegateAssociationAPI extends ServiceHelperBase {
	/**
	 * Stays null if its constructor throws, because the constructor only prints the exception.
	 */
	ServerAssociationAPI associationAPI = null;
	/**
	 * Used only by updateDBAssociationEndDtByPrmyTId; if its construction fails, that method would
	 * dereference null.
	 */
	AssociationContentProviderHelper associationContentProviderHelper = null;
	
	private DelegateAssociationAPI(String name) {
		super(ApplicationContextProvider.getContext(),
				AssociationBGService.class.getName(), name);
		// Both helpers are built inside one try, so a failure in the first leaves the second
		// unbuilt as well.
		try {
			associationAPI = new ServerAssociationAPI();
			associationContentProviderHelper = new AssociationContentProviderHelper();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DelegateAssociationAPI() {
		this(null);
	}

	/**
	 * Each call builds a new delegate rather than reusing one; the base class receives a null name
	 * here.
	 */
	public static DelegateAssociationAPI getInstance() {
		return new DelegateAssociationAPI();
	}

	public static DelegateAssociationAPI getInstance(String serviceName) {
		return new DelegateAssociationAPI(serviceName);
	}
	
	/**
	 * The whole Association is stored as a Parcelable under ASSOCIATION_REQUEST_OBJECT, so
	 * Association must stay Parcelable for this to work.
	 */
	public String createAssociation(Association createAssociationParam) {
		String result = null;
		Bundle createAssociationArgs = new Bundle();
		createAssociationArgs.putParcelable(
				BackgroundMethods.ASSOCIATION_REQUEST_OBJECT,
				createAssociationParam);
		RunMethod(BackgroundMethods.CREATE_ASSOCIATION, createAssociationArgs);
		return result;
	}

	/**
	 * Looks up the current association for the primary tid and, if none is found, does nothing.
	 */
	public void updateDBAssociationEndDtByPrmyTId(String prmyTId, String endDt) {
		Association association = associationContentProviderHelper
				.getCurrentAssociationByPrmyTId(prmyTId);

		if (association != null) {
			association.setEndDt(endDt);

			// association update... will reset below fields
			association.setRetryCount(0);
			association
					.setSyncStatus(0);
			// update the content provider
			associationContentProviderHelper
					.updateAssociationEndDate(association);

		}
	}
	
	/**
	 * Keys primary and secondary tids as PMRYTID and SCDYTID, unlike
	 * deleteAndCreateNewAssociation, which uses ASSOCIATION_PRIMARY_ID and
	 * ASSOCIATION_SECONDARY_ID; the reader of each code must use the matching keys.
	 */
	public String updateAssociation(String tid, String name, String desc,
			String type, String prmyTId, String scdyTId, String startDt,
			String endDt, String lifeState) {
		String result = null;
		Bundle updateAssociationArgs = new Bundle();
		updateAssociationArgs.putString(BackgroundMethods.TID, tid);
		updateAssociationArgs.putString(BackgroundMethods.NAME, name);
		updateAssociationArgs.putString(BackgroundMethods.DESC, desc);
		updateAssociationArgs.putString(BackgroundMethods.TYPE, type);
		updateAssociationArgs.putString(BackgroundMethods.PMRYTID, prmyTId);
		updateAssociationArgs.putString(BackgroundMethods.SCDYTID, scdyTId);
		updateAssociationArgs.putString(BackgroundMethods.STARTDT, startDt);
		updateAssociationArgs.putString(BackgroundMethods.ENDDT, endDt);
		updateAssociationArgs.putString(BackgroundMethods.LIFESTATE, lifeState);

		RunMethod(BackgroundMethods.UPDATE_ASSOCIATION, updateAssociationArgs);
		return result;
	}

	public String updateAssociationProp(
			Association associationByPmryTIdParam) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		// Uses UPDATE_REQUEST_OBJECT rather than ASSOCIATION_REQUEST_OBJECT, so the same
		// Association type travels under a different key than in createAssociation.
		associationAPIArgs.putParcelable(
				BackgroundMethods.UPDATE_REQUEST_OBJECT,
				associationByPmryTIdParam);
		RunMethod(BackgroundMethods.UPDATE_ASSOCIATION_PROP, associationAPIArgs);
		return result;
	}

	/**
	 * Terminates the association with the given tid at the given end date.
	 */
	public String terminateAssociation(
			String tid, String endDt) {
		String result = null;
		Bundle terminateAssociationArgs = new Bundle();
		terminateAssociationArgs.putString(BackgroundMethods.TID, tid);
		terminateAssociationArgs.putString(BackgroundMethods.ENDDT, endDt);
		RunMethod(BackgroundMethods.ASSOCIATION_TERMINATE, terminateAssociationArgs);
		return result;
	}

	/**
	 * This is entryPoint to call getAssociation for the given AsofDt.
	 * 
	 * @param associationByPmryTIdParam
	 * @param asofDt
	 * @return
	 */
	public String getAssociation(Association associationByPmryTIdParam,
			final String asofDt) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		// The association goes under ASSOCIATION and the date under ASOFDT; asofDt is passed
		// through as given, with no parsing or check.
		associationAPIArgs.putParcelable(BackgroundMethods.ASSOCIATION,
				associationByPmryTIdParam);
		associationAPIArgs.putString(BackgroundMethods.ASOFDT, asofDt);
		RunMethod(BackgroundMethods.GET_ASSOCIATION, associationAPIArgs);
		return result;
	}

	public String getAssociationByTId(String tid) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(BackgroundMethods.TID, tid);
		RunMethod(BackgroundMethods.GET_ASSOCIATION_BY_TID, associationAPIArgs);
		return result;
	}

	public String getAssociationByPrimyId(String primyId) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(BackgroundMethods.ASSOCIATION_PRIMARY_ID,
				primyId);
		RunMethod(BackgroundMethods.ASSOCIATION_PRIMY_ID,
				associationAPIArgs);
		return result;
	}
	public String getAssociationBySecondyId(String scdyId) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(
				BackgroundMethods.ASSOCIATION_SECONDARY_ID, scdyId);
		RunMethod(BackgroundMethods.ASSOCIATION_SECOND_ID, associationAPIArgs);
		return result;
	}

	/**
	 * Puts exactly the same two keys as getAssociationListBySecondyIdAndType; only the method
	 * code, 104 here versus 114 there, tells the two requests apart.
	 */
	public String getAssociationBySecondyIdAndType(String scdyId, String type) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(
				BackgroundMethods.ASSOCIATION_SECONDARY_ID, scdyId);
		associationAPIArgs.putString(BackgroundMethods.ASSOCIATION_TYPE, type);
		RunMethod(BackgroundMethods.ASSOCIATION_SECOND_ID_TYPE,
				associationAPIArgs);
		return result;
	}

	public String getAssociationListBySecondyIdAndType(String scdyId,
			String type) { 
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(
				BackgroundMethods.ASSOCIATION_SECONDARY_ID, scdyId);
		associationAPIArgs.putString(BackgroundMethods.ASSOCIATION_TYPE, type);
		RunMethod(BackgroundMethods.ASSOCIATION_LIST__SECOND_ID_TYPE,
				associationAPIArgs);
		return result;
	}

	public String getAssociationByPrimaryIdAndType(String prmyId, String type) {
		String result = null;
		Bundle associationAPIArgs = new Bundle();
		associationAPIArgs.putString(BackgroundMethods.ASSOCIATION_PRIMARY_ID,
				prmyId);
		associationAPIArgs.putString(BackgroundMethods.ASSOCIATION_TYPE, type);
		RunMethod(BackgroundMethods.ASSOCIATION_PRIMARY_ID_TYPE,
				associationAPIArgs);
		return result;
	}

	/**
	 * The tid is stored under ASSOCIATION_TID, not TID as in terminateAssociation and
	 * getAssociationByTId.
	 */
	public String deleteAssocaition(String deleteAssociationParam) {
		String result = null;
		Bundle deleteAssociationArgs = new Bundle();
		deleteAssociationArgs.putString(BackgroundMethods.ASSOCIATION_TID,
				deleteAssociationParam);
		RunMethod(BackgroundMethods.DELETE_ASSOCIATION, deleteAssociationArgs);
		return result;
	}

	public String getSensorTIdByPersonTId(String personTId) {
		String result = null;
		Bundle SensorTIdByPersonTIDArgs = new Bundle();
		SensorTIdByPersonTIDArgs.putString(BackgroundMethods.PERSON_TID,
				personTId);
		RunMethod(BackgroundMethods.GET_SENSOR_TID_BY_PERSON_TID,
				SensorTIdByPersonTIDArgs);
		return result;
	}

	/**
	 * Deletes the association with the given tid and creates a new one from
	 * the given values.
	 * @param tid
	 * @param accountId
	 * @param primyTId
	 * @param scdyTId
	 * @param name
	 * @param type
	 * @param startDt
	 * @return
	 */
	public String deleteAndCreateNewAssociation(String tid, String accountId,
			String primyTId, String scdyTId, String name, String type,
			String startDt) {
		// Deletion and creation go out as one request with a single code, so the seven values all
		// share one bundle and no separate delete request is issued.
		String result = null;
		Bundle additionalAssociations = new Bundle();
		additionalAssociations.putString(BackgroundMethods.TID, tid);
		additionalAssociations.putString(
				BackgroundMethods.ASSOCIATION_PRIMARY_ID, primyTId);
		additionalAssociations.putString(
				BackgroundMethods.ASSOCIATION_SECONDARY_ID, scdyTId);
		additionalAssociations.putString(
				BackgroundMethods.ASSOCIATION_ACCOUNT_ID, accountId);
		additionalAssociations.putString(BackgroundMethods.NAME, name);
		additionalAssociations.putString(BackgroundMethods.TYPE, type);
		additionalAssociations.putString(BackgroundMethods.STARTDT, startDt);

		RunMethod(BackgroundMethods.DELETE_AND_CREATE_ASSOCIATION,
				additionalAssociations);

		return result;
	}

	/**
	 * Requests the android system to perform a data synchronisation with the
	 * association content provider when a connection is available, this is an
	 * asynchronous call
	 */
	public static synchronized void requestSync() {
		// When the connectivity check fails, the method returns without touching sync settings or
		// queuing anything.
		if (ServiceHelper.isInternetConnectionAvailable()) {
			Bundle settingsBundle = new Bundle();

			// All three extras are explicitly false, so the request is neither expedited, flagged
			// as manual, nor marked no-retry.
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,
					false);
			settingsBundle.putBoolean(
					ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
			settingsBundle
					.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);

			// Account type comes from BackgroundMethods.AccountType; the account name and type
			// must match an account the sync framework knows for the request to apply.
			Account userAccount = new Account("FMLogs",
					BackgroundMethods.AccountType);

			// Marking the account syncable and enabling automatic sync happen on every call,
			// before the requestSync call itself.
			ContentResolver.setIsSyncable(userAccount,
					BackgroundMethods.AssociationDataProviderAuthority, 1);
			ContentResolver
					.setSyncAutomatically(
							userAccount,
							BackgroundMethods.AssociationDataProviderAuthority,
							true);
			System.out.println("Association requesting sync");
			ContentResolver.requestSync(userAccount,
					BackgroundMethods.AssociationDataProviderAuthority,
					settingsBundle);

			System.out.println("Association requested sync");
		}
	}

	/**
	 * Shared constants: the int codes select the operation passed to RunMethod, and the strings
	 * are Bundle keys or fixed values.
	 */
	public static class BackgroundMethods {

		/**
		 * Service param/method constants
		 */
		public static final int ASSOCIATION_PRIMY_ID = 101;
		/**
		 * The fourteen codes take every value from 101 to 114 exactly once, so a new operation
		 * needs a code outside that range to stay distinct.
		 */
		public static final int ASSOCIATION_PRIMARY_ID_TYPE = 107;
		public static final int ASSOCIATION_SECOND_ID = 102;
		public static final int ASSOCIATION_SECOND_ID_TYPE = 104;
		public static final int GET_SENSOR_TID_BY_PERSON_TID = 103;
		public static final int CREATE_ASSOCIATION = 105;
		public static final int DELETE_ASSOCIATION = 106;
		public static final int UPDATE_ASSOCIATION = 109;
		
		public static final int ASSOCIATION_TERMINATE = 108;
		public static final int GET_ASSOCIATION_BY_TID = 111;

		public static final int GET_ASSOCIATION = 110;
		/**
		 * The double underscore is part of the constant name; it is the list variant of
		 * ASSOCIATION_SECOND_ID_TYPE.
		 */
		public static final int ASSOCIATION_LIST__SECOND_ID_TYPE = 114;
		
		public static final int DELETE_AND_CREATE_ASSOCIATION = 113;
		
		public static final int UPDATE_ASSOCIATION_PROP = 112;

		/**
		 * Service constants
		 */
		public static final String ASSOCIATION_REQUEST_OBJECT = "ASSOCIATION_REQUEST_OBJECT";
		/**
		 * These response keys are not written by any method shown; they name entries other code
		 * puts into result bundles.
		 */
		public static final String ASSOCIATION_RESPONSE_OBJECT = "ASSOCIATION_RESPONSE_OBJECT";
		public static final String ASSOCIATION_TERMINATE_RESPONSE_OBJECT = "ASSOCIATION_TERMINATE_RESPONSE_OBJECT";
		public static final String TID = "TID";
		public static final String NAME = "NAME";
		public static final String DESC = "DESC";
		public static final String TYPE = "TYPE";
		public static final String PMRYTID = "PMRYTID";
		public static final String SCDYTID = "SCDYTID";
		public static final String STARTDT = "STARTDT";
		public static final String ENDDT = "ENDDT";

		public static final String LIFESTATE = "LIFESTATE";
		public static final String ASSOCIATION = "ASSOCIATION";
		public static final String ASOFDT = "ASOFDT";
		public static final String ASSOCIATION_RESPONSE_AS_LIST = "ASSOCIATION_RESPONSE_AS_LIST";
		/**
		 * The two query-string suffixes differ only in the value given for existing, end or error.
		 */
		public static final String CREATE_ASSOC_QUERYPARAM_END = "?existing=end";
		public static final String CREATE_ASSOC_QUERYPARAM_ERROR = "?existing=error";

		public static final String UPDATE_REQUEST_OBJECT = "UPDATE_REQUEST_OBJECT";
		public static final String ASSOCIATION_PRIMARY_ID = "ASSOCIATION_PRIMARY_ID";
		public static final String ASSOCIATION_SECONDARY_ID = "ASSOCIATION_SECONDARY_ID";
		public static final String ASSOCIATION_TYPE = "ASSOCIATION_TYPE";
		public static final String ASSOCIATION_TID = "ASSOCIATION_TID";
		/**
		 * AccountId passed to the association Service API
		 */
		public static final String ASSOCIATION_ACCOUNT_ID = "ASSOCIATION_ACCOUNT_ID";

		public static final String PERSON_TID = "PERSON_TID";
		/**
		 * Use this to get the returned tid from Update API.
		 */
		public static final String UPDATE_ASSOCIATION_RESULT_TID = "UPDATE_ASSOCIATION_RESULT_TID";

		/**
		 * Use this, when there is a need to get the result from the Service API
		 */
		public static final String DELETE_ASSOCIATION_RESULT = "DELETE_ASSOCIATION_RESULT";
		/**
		 * UPDATE_ASSOCIATION_RESULT and CREATE_ASSOCIATION_RESULT follow the same pattern as
		 * DELETE_ASSOCIATION_RESULT above.
		 */
		public static final String UPDATE_ASSOCIATION_RESULT = "UPDATE_ASSOCIATION_RESULT";
		public static final String CREATE_ASSOCIATION_RESULT = "CREATE_ASSOCIATION_RESULT";

		/**
		 * Used by requestSync as the account type of its fixed sync account.
		 */
		public static final String AccountType = "com.welvavex.oculus.android";
		/**
		 * Content authority passed to every ContentResolver call in requestSync; it names the
		 * association content provider to synchronise.
		 */
		public static final String AssociationDataProviderAuthority = "com.welvavex.oculus.core.mobile.association.AssociationContentProvider";
	}
}
