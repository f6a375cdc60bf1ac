/*
 * Gathers the service's shared vocabulary as static members of one class. That vocabulary covers
 * JSON field names, comma-packed lists of query parameters and sort fields, dotted setting names,
 * relative URL paths, user-facing message templates, length limits, numeric status codes, and one
 * method that lists the permission action codes. Each String or int that is final and initialised
 * from literals or other constants is a compile-time constant. Java copies such a value into every
 * class that reads it, so a changed value only reaches those classes after they are recompiled.
 * Many templates carry indexed placeholders such as {0} and {1}, written in the
 * java.text.MessageFormat syntax.
 */
package com.welvavex.oculus.core.services.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static and reached through the class name, so there is no per-instance state.
 * Members are grouped loosely by area, and the long block at the end runs mostly alphabetically.
 * Several values already exist under two names, so search for a value before adding another
 * constant for it.
 */
public class ResourceConstants {

	/**
	 * Lowercase identifier that also forms the first segment of the dotted oculus.service setting
	 * names further down.
	 */
	public static final String OCULUS = "oculus";
	/**
	 * Earliest timestamp in the shape of DATE_PATTERN: the Unix epoch start, whose
	 * epoch-millisecond value is 0. The trailing Z is plain text that matches the quoted 'Z' in
	 * that pattern.
	 */
	public static final String MIN_DT = "1970-01-01T00:00:00Z";
	/**
	 * Far upper bound in DATE_PATTERN form. MAX_DT_WITH_MILLISECONDS is the same instant written
	 * for DATE_PATTERN_WITH_MILLISECONDS, and MAX_DT_LONG is the same instant in epoch
	 * milliseconds.
	 */
	public static final String MAX_DT = "9999-01-01T00:00:00Z";
	/**
	 * MAX_DT as epoch milliseconds. 9999-12-31T23:59:59.999Z is 253402300799999, so the next
	 * instant is 253402300800000; 9999 is not a leap year, so subtracting 365 days (31536000000
	 * ms) reaches 9999-01-01 at 253370764800000. The trailing l marks a long literal; the number
	 * exceeds int range and would not compile without it. MAX_TIME holds the same number.
	 */
	public static final long MAX_DT_LONG = 253370764800000l;
	
	/**
	 * Names of measurement values. MEASUREMENT_FIELD_MANDATORY spells the block names out as
	 * literal text, so renaming one of these values leaves that message unchanged.
	 */
	public static final String ACTIVE_REGENERATION_HOURS_FIELD = "activeRegenHrs";
	public static final String AVERAGE_DAILY_LOAD_FACTOR_FIELD = "avgDlyLoadFactor";
	public static final String DISTANCE_TRAVELLED_FIELD = "distanceTravelled";
	public static final String ENGINE_STATUS_FIELD = "engineStatus";
	public static final String FAULT_CODES_SCANNED_FIELD = "faultCodesScanned";
	public static final String FUEL_REMAINING_FIELD = "fuelRemaining";
	public static final String FUEL_USED_FIELD = "fuelUsed";
	public static final String IDLE_HOURS_FIELD = "idleHrs";
	/**
	 * Unlike its neighbours this name carries no _FIELD suffix, but it sits in the same family of
	 * measurement-related names.
	 */
	public static final String LAST_REPORTED_DATE = "lstRptdDt";
	public static final String LOAD_COUNT_FIELD = "loadCount";
	public static final String MAX_DAILY_SPEED_FIELD = "maxDlySpeed";
	public static final String OPERATING_HOURS_FIELD = "operatingHrs";
	public static final String OWNED_BY_FIELD = "ownedBy";
	public static final String PAYLOAD_TOTAL_FIELD = "payloadTotal";
	public static final String POWER_TAKE_OFF_HOURS_FIELD = "ptoHrs";
	public static final String SWITCH_STATUS_FIELD = "switchStatus";
	/**
	 * Readable lists of accepted units that fit the {2} slot of INVALID_UNIT. For example, the
	 * arguments yard, distance and VALID_DISTANCE_UNITS would yield "Unit yard is invalid. Valid
	 * Units allowed for distance are kilometer or mile." FEET_INCHES equals the first unit listed
	 * here.
	 */
	public static final String VALID_ALT_UNITS = "feet-inches or meters";
	public static final String VALID_AMBIENT_AIR_TEMP_UNITS = "fahrenheit or celsius";
	public static final String VALID_DISTANCE_UNITS = "kilometer or mile";
	public static final String VALID_FUEL_USED_UNITS = "liters or gallons";
	public static final String VALID_PAYLOAD_TOTAL_UNITS = "tons or kilograms";
	public static final String VALID_SPEED_UNITS = "miles or kilometers";

	/**
	 * Dotted setting name, distinct from the plain objCat value held in OBJ_CAT.
	 */
	public static final String ALL_OBJECT_SET_OBJ_CAT = "oculus.service.allobjectsset.objcat";

	/**
	 * Built once while the class initialises. The fields it names are declared further down, and
	 * this works only because each one is a String compile-time constant whose value is inlined
	 * here; a referenced field made non-constant would still read as null at this point.
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException, while set writes into the shared list. It holds 14 names:
	 * _id, name, objCat, objType, descr, accountTId, crtdDt, uptdDt, lifeState, userId,
	 * restrictAccess, appId, appName and scmaVer.
	 */
	public static final List<String> SETS_GET_FIELDS = Arrays.asList(ResourceConstants._ID_FIELD,
			ResourceConstants.NAME, ResourceConstants.OBJ_CAT,
			ResourceConstants.OBJ_TYPE, ResourceConstants.DESCR,
			ResourceConstants.ACCOUNT_TID, ResourceConstants.CRTD_DT,
			ResourceConstants.UPTD_DT,
			ResourceConstants.LIFE_STATE, ResourceConstants.USER_ID,
			ResourceConstants.RESTRICT_ACCESS, ResourceConstants.APP_ID,
			ResourceConstants.APP_NAME, ResourceConstants.SCMAVER);

	/**
	 * The relative paths carry a slash at both ends, so appending a tId needs no separator:
	 * /events/ plus abc gives /events/abc. Joining one onto a base that already ends in SLASH
	 * produces a double slash.
	 */
	public static final String EVENTS_RELATIVE_URL_PATH = "/events/";

	public static final String ACCOUNTS_RELATIVE_URL_PATH = "/accounts/";

	public static final String COMPANIES_RELATIVE_URL_PATH = "/companies/";

	public static final String ASSETS_RELATIVE_URL_PATH = "/assets/";

	public static final String SENSORS_RELATIVE_URL_PATH = "/sensors/";

	/**
	 * Same value as FIELD_OBJECTID_LENGTH further down, so an account tId can be no longer than an
	 * object id string.
	 */
	public static final int ACCOUNT_TID_MAX_LENGTH = 24;

	// Fields length
	public static final int FIELD_LENGTH_SN = 100;
	/**
	 * Maximum character counts. Pairs such as FIELD_LENGTH_DOMAIN with FIELD_DOMAIN_LENGTH, and
	 * FIELD_LENGTH_USERNAME with FIELD_USERNAME_LENGTH, are separate constants that share the
	 * value 100. Raising one limit leaves its twin at 100.
	 */
	public static final int FIELD_LENGTH_DOMAIN = 100;
	public static final int FIELD_LENGTH_USERNAME = 100;
	public static final int FIELD_USERNAME_LENGTH = 100;
	public static final int FIELD_LIFESTATE_LENGTH = 100;
	public static final int FIELD_TYPE_LENGTH = 100;
	public static final int FIELD_DOMAIN_LENGTH = 100;
	public static final int FIELD_MDL_LENGTH = 100;
	public static final int FIELD_MNF_LENGTH = 100;
	public static final int FIELD_IPADRS_LENGTH = 100;
	public static final int FIELD_NAME_LENGTH = 100;
	/**
	 * Upper and lower password bounds. Both are folded into the text of FIELD_PASSWORD_INVALID, so
	 * changing either updates that message on recompilation.
	 */
	public static final int FIELD_PASSWORD_MAX_LENGTH = 100;
	public static final int FIELD_PASSWORD_MIN_LENGTH = 6;
	/**
	 * 36 characters is the canonical text length of a UUID: 32 hex digits plus four hyphens in the
	 * 8-4-4-4-12 layout.
	 */
	public static final int FIELD_UUID_LENGTH = 36;
	public static final int FIELD_OBJECTID_LENGTH = 24;
	public static final int FIELD_GIVENNAMES_LENGTH = 100;
	public static final int FIELD_SURNAME_LENGTH = 100;
	public static final int FIELD_EMAIL_LENGTH = 100;
	/**
	 * The first value limits how many elements the array may have (200); the second limits the
	 * characters in each element (100).
	 */
	public static final int FIELD_ORACLEIDS_ARRAY_LENGTH = 200;
	public static final int FIELD_ORACLEIDS_ELEMENT_LENGTH = 100;

	/**
	 * Same count as MAX_ARRAY_SIZE. ARRAY_SIZE_RESTRICTION_FOR_NEW_AFDATA_LIST hard-codes 200 in
	 * its text, so changing this number leaves that message stating the old limit.
	 */
	public static final int FIELD_AFDATA_ARRAY_LENGTH = 200;
	
	public static final String INSTALL_DT = "installDt";

	/**
	 * Holds the same setting name as TENANT_USER_ADMIN_URL, so both constants read one setting.
	 */
	public static final String TPAAS_USER_ADMIN_URL = "tpaas.identity.user.admin.url";

	/**
	 * Sits under the tpaas.identity prefix and is a different name from OCULUS_TOKEN_APS_URL, so
	 * each points at its own setting despite the similar constant names.
	 */
	public static final String OCULUS_TOKEN_URL = "tpaas.identity.token.url";

	public static final String FMTECHVER = "fmTechVer";
	public static final String FMLOGSVER = "fmLogsVer";
	public static final String EFLEETSUITEVER = "eFleetSuiteVer";

	/**
	 * ORG_ID starts with a capital letter while ORG_NAME does not. JSON key lookups are
	 * case-sensitive, so orgId would not match.
	 */
	public static final String ORG_NAME = "orgName";
	public static final String ORG_ID = "OrgId";

	public static final String MESSAGE = "Message";
	public static final String HARVESTER_UUID = "harvesterUUId";

	/**
	 * These values are capitalised (UsrId, PvdrName and so on), unlike most field names here. Any
	 * payload must use exactly this casing for a case-sensitive lookup to find the key.
	 */
	public static final String AEMP_USER_ID = "UsrId";
	public static final String PVDR_NAME = "PvdrName";
	public static final String PVDR_ID = "PvdrId";
	public static final String PVDR_CUSTOM_NAME = "PvdrCustomName";
	public static final String CUSTOMER_UID = "CustomerUid";
	public static final String AEMP_URL = "Url";
	public static final String AEMP_VERSION = "AempVersion";
	public static final String HARVESTER_ORG_ID = "harvesterOrgId";

	/**
	 * Dotted paths into the uId block, formed as UID_BLOCK plus DOT plus the inner key: uId + . +
	 * username gives uId.username. DSE_UID_USER_NAME and DSE_UID_EMAIL_ADRS spell the same paths
	 * with DOUBLE_COLON in place of the dot.
	 */
	public static final String UID_MNF_MDL_SN = "uId.mnf:mdl:sn";
	public static final String UID_USERNAME = "uId.username";
	public static final String UID_EMAIL_ADRS = "uId.emailAdrs";
	public static final String UID_DOMAIN = "uId.domain";

	public static final String UID_BLOCK = "uId";
	/**
	 * Colon-joined composite of the mnf, mdl and sn names. SENSOR_UID, VEHICLE_UID and ASSET_UID
	 * hold the same text.
	 */
	public static final String MNF_MDL_SN = "mnf:mdl:sn";
	/**
	 * The colon form with each COLON_DELIMITER replaced by UNDERSCORE_DELIMITER:
	 * "mnf:mdl:sn".replace(":", "_") gives mnf_mdl_sn.
	 */
	public static final String MNF_MDL_SN_UNDERSCORE_SEPERATED = "mnf_mdl_sn";
	public static final String NAME = "name";
	public static final String TYPE = "type";

	/**
	 * Capitalised like the names above it, so the casing must be kept exactly.
	 */
	public static final String CRTD_BY = "CrtdBy";
	public static final String PWD = "Pwd";
	public static final String ODOMETER = "odometer";
	public static final String GPSLOWQUALPERC = "gpsLowQualPerc";
	public static final String SEC_OBJECT = "sec";

	/**
	 * Block name for hw. Each .k/.v pair follows one rule: block name, then DOT, then KEY (k) or
	 * VALUE (v), so hw + . + k gives hw.k. The sec, app, afData, comms, erpIds, eventData, fw, nav
	 * and net pairs are built the same way.
	 */
	public static final String HW_OBJECT = "hw";
	public static final String MDL = "mdl";
	public static final String MNF = "mnf";
	public static final String INT = "Int";
	public static final String NUM = "num";
	public static final String SN = "sn";
	public static final String HW_BLOCK_KEY = "hw.k";
	public static final String HW_BLOCK_VALUE = "hw.v";
	
	/**
	 * Block names whose .k/.v paths appear further down as NAV_BLOCK_KEY and NET_BLOCK_KEY and
	 * their VALUE twins.
	 */
	public static final String NAV_OBJECT = "nav";
	public static final String NET_OBJECT = "net";
	public static final String ENV_OBJECT = "env";
	
	public static final String NEIGHBORHOOD = "neighborhood";
	public static final String PARAMS = "params";
	
	/**
	 * Paths into the sec block, built as described for HW_BLOCK_KEY.
	 */
	public static final String SEC_BLOCK_KEY = "sec.k";
	public static final String SEC_BLOCK_VALUE = "sec.v";
	/**
	 * Names of lost-percentage readings, alongside GPSLOWQUALPERC above. VAL names a plain value
	 * member.
	 */
	public static final String GPRSLOSTPERC = "gprsLostPerc";
	public static final String GPSLOSTPERC = "gpsLostPerc";
	public static final String IPLOSTPERC = "ipLostPerc";
	public static final String GSMLOSTPERC = "gsmLostPerc";
	public static final String VAL = "val";

	/**
	 * State names that pair with the lost-percentage names above.
	 */
	public static final String GSMSTATE = "gsmState";
	public static final String IPSTATE = "ipState";
	public static final String GPRSSTATE = "gprsState";

	public static final String FW_OBJECT = "fw";

	/**
	 * PVT_BLOCK holds the same pvt value. LOC_FIELD and ADDRESS are the two members that
	 * INVALID_PVT and PVT_FIELD_MANDATORY name in their text.
	 */
	public static final String PVT = "pvt";
	public static final String LOC_FIELD = "loc";
	public static final String ADDRESS = "adrs";

	public static final String APP_BLOCK_KEY = "app.k";
	public static final String APP_BLOCK_VALUE = "app.v";

	/**
	 * APP_FAMILY_OBJECT holds af, the prefix that AF_PATTERN requires, while DB_APP_FAMILY_OBJECT
	 * spells the same idea as appFamily. The afData names build their .k/.v paths like the hw
	 * pair.
	 */
	public static final String APP_FAMILY_OBJECT = "af";
	public static final String DB_APP_FAMILY_OBJECT = "appFamily";
	public static final String APP_FAMILY_DATA_KEY = "afData.k";
	public static final String APP_FAMILY_DATA_VALUE = "afData.v";
	public static final String APP_FAMILY_DATA_OBJECT = "afData";
	/**
	 * Dotted setting name. METRICS_SORT_BY_DATE_FIELD and DEFAULT_SORT_BY_DATE_FIELD are its
	 * siblings for metrics and for the default.
	 */
	public static final String EVENT_SORT_BY_DATE_FIELD = "oculus.service.event.sortByDateField";

	/**
	 * Four distinct codes for tId checks on the two sides of an association. Only the first two
	 * have a matching message constant in this class.
	 */
	public static final int PMRY_TID_DOES_NOT_EXIST_STATUS_CODE = 40041;
	public static final String PMRY_TID_DOES_NOT_EXIST = "pmryTId does not exist";
	public static final int SCDY_TID_DOES_NOT_EXIST_STATUS_CODE = 40042;
	public static final String SCDY_TID_DOES_NOT_EXIST = "scdyTId does not exist";
	public static final int PMRY_TID_DOES_NOT_BELONGS_TO_GIVEN_ACCOUNT_TID_STATUS_CODE = 40043;
	public static final int SCDY_TID_DOES_NOT_BELONGS_TO_GIVEN_ACCOUNT_TID_STATUS_CODE = 40044;

	/**
	 * Bare file name, unlike PROPERTIES_URL, which is an absolute path.
	 */
	public static final String ASSOCIATION_PROPERTIES_FILE = "association.properties";
	public static final String ASSOCIATION_TYPE_NOT_VALID = "The Association type is invalid.";
	/**
	 * Indexed placeholders begin here and run through the rest of the templates. If a template is
	 * formatted with MessageFormat, a single quote opens a quoted section, so a literal apostrophe
	 * must be written as two quotes.
	 */
	public static final String ASSOCIATION_TYPE_NOT_VALID_WITH_ID = "The Association type [{0}] is invalid.";
	public static final String INVALID_OBJ_CAT_PATH_PARAM = "Value [{0}] in path param is invalid.";
	/**
	 * Takes three arguments: the SET, its type and the objCat, in that order.
	 */
	public static final String INVALID_OBJ_CAT_SET_PERMISSION_OPERATION = "The SETS with [{0}] which is of type [{1}] cannot be assigned permissions for the objCat [{2}]";
	public static final String INVALID_OBJ_TYPE_PARENT_CHILD_ASSOCIATION = "Parent child association is valid only for SETS of type ORG with matching restrictAccess field value.";
	public static final String ASSOCIATION_TYPE_NOT_MATCHING = "The association between [{0}] and [{1}} of type [{2}] is invalid ";
	public static final String ASSOCIATION_PRIMARY_NOT_VALID = "The Primary category details of the association are invalid.";
	public static final String ASSOCIATION_SECONDARY_NOT_VALID = "The Secondary category details of the association are invalid.";
	/**
	 * Value uses generic list wording rather than mentioning a tId.
	 */
	public static final String ONE_TID_MUST = "List should not be Empty";
	public static final String ASSOCIATION_TYPE_LIST = "oculus.service.associations.types";
	/**
	 * Comma-packed list. Splitting on COMMA_DELIMITER gives two entries equal to LIFE_STATE_ACTV
	 * and LIFE_STATE_INACTV; LIFE_STATE_DELETED is not among them.
	 */
	public static final String ASSOCIATION_LIFE_STATE_LIST = "ACTV,INACTV";
	public static final String ASSOCIATION_ALREADY_EXISTS = "An Association already exists for the given categories and time frame is invalid";
	public static final String ASSOCIATION_ALREADY_EXISTS_WITH_TID = "An Association already exists with tId [{0}] for the given categories and time frame is invalid";
	/**
	 * Same number as OBJECT_ALREADY_EXISTS_STATUS_CODE. Two case labels with equal constant values
	 * in one switch fail to compile, so these codes cannot be told apart by value.
	 */
	public static final int ASSOCIATION_ALREADY_EXISTS_STATUS_CODE = 4009;
	public static final String ASSOCIATION_DOES_NOT_EXIST = "Association does not exist";
	public static final String ASSOCIATION_NOT_MATCHING = "The categories and association types are not matching";
	public static final String ASSOCIATION_NOT_VALID = "The Association specified is not valid";
	public static final String HISTORIC_ASSOCIATIONS_CANNOT_BE_UPDATED = "Historic associations cannot be updated.";

	/**
	 * Cardinality notation made of two sides around a colon. Splitting *:1 on COLON_DELIMITER
	 * yields * and 1.
	 */
	public static final String ASSOCIATION_MANY_TO_MANY = "*:*";
	public static final String ASSOCIATION_ONE_TO_ONE = "1:1";
	public static final String ASSOCIATION_MANY_TO_ONE = "*:1";
	public static final String ASSOCIATION_ONE_TO_MANY = "1:*";
	public static final String OBJECT_ASSOCIATION_TYPE = "ObjectAssociationType";
	public static final String ASSOCIATION_PRIMARY_CATEGORY_INVALID = "The primary Category is invalid";
	public static final String ASSOCIATION_PRIMARY_TID_INVALID = "The association pmryTId is invalid";
	public static final String ASSOCIATION_SECONDARY_CATEGORY_INVALID = "The secondary category is invalid";
	public static final String ASSOCIATION_SECONDARY_TID_INVALID = "The association scdyTId is invalid";
	public static final String ASSOCIATION_TYPE_INVALID = "The association type is invalid";
	public static final String ASSOCIATION_DATETIME_INVALID = "The Association time frame is invalid";

	/**
	 * Same text as ASSOCIATIONS_COLLECTION, so the two names are interchangeable by value.
	 */
	public static final String OBJECT_ASSOCIATION = "ObjectAssociation";
	public static final String ASSOCIATIONS_OBJECT = "associations";
	public static final String ASSO_OBJ = "assoObj";
	public static final String ASSOCIATIONS_COLLECTION = "ObjectAssociation";
	/**
	 * Written in the 36-character hyphenated UUID form, which matches FIELD_UUID_LENGTH.
	 */
	public static final String DUMMY_ORG = "5f9fb9a2-c67c-44b6-9dbb-6131f11e0c37";
	public static final String PLACES_OBJECT = "places";
	public static final String ASSETS_OBJECT = "assets";
	public static final String APP_OBJECT = "app";
	public static final String SENSORS_OBJECT = "sensors";

	/**
	 * Plain direction words. EDGE_DIRECTION_IN/OUT/BOTH further down hold inE, outE and bothE
	 * instead, and DIRECTION_IN repeats in.
	 */
	public static final String ASSOCIATION_DIRECTION_IN = "in";
	public static final String ASSOCIATION_DIRECTION_OUT = "out";
	public static final String ASSOCIATION_DIRECTION_BOTH = "both";

	public static final String CUSTOMER_NAME = "customerName";

	/**
	 * Dotted setting name, separate from the per-area keys that share the
	 * AUTHORIZATION_ENABLED_KEY_PARTIAL prefix.
	 */
	public static final String OCULUS_AUTHORIZATION_ENABLE_KEY = "oculus.authorization.enable";
	/**
	 * Field names for an oauth2 token request. OCULUS_TOKEN_OAUTH2_FIELD names the enclosing
	 * block.
	 */
	public static final String OCULUS_TOKEN_OAUTH2_ACCESSTOKEN_FIELD = "accessToken";
	public static final String OCULUS_TOKEN_OAUTH2_CLIENTID_FIELD = "clientId";
	public static final String OCULUS_TOKEN_OAUTH2_CLIENTSECRET_FIELD = "clientSecret";
	public static final String OCULUS_TOKEN_OAUTH2_FIELD = "oauth2";
	public static final String OCULUS_TOKEN_OAUTH2_GRANTTYPE_FIELD = "grantType";
	/**
	 * The text password also appears as DEFAULT_TYPE_LOGIN_CREDENTIAL, PASSWORD and
	 * TID_PASSWORD_FIELD. These are separate constants, so changing one leaves the others
	 * unchanged.
	 */
	public static final String OCULUS_TOKEN_OAUTH2_PASSWORD_GRANTTYPE = "password";
	/**
	 * Dotted path into the admin block, named by ADMIN_BLOCK, in the same block + DOT + name form
	 * as the uId paths.
	 */
	public static final String ADMIN_USERNAME_FIELD = "admin.username";
	public static final String ADMIN_PASSWORD = "admin.password";

	/**
	 * Dotted setting names. OCULUS_CREDENTIALS_APS_URL holds the same text as CREDENTIAL_URL, and
	 * the v4.1/v4.2 variants further down are separate names.
	 */
	public static final String OCULUS_TOKEN_APS_URL = "oculus.service.token.url";
	public static final String OCULUS_ACCOUNTS_APS_URL = "oculus.service.accounts.url";
	public static final String OCULUS_COMPANIES_APS_URL = "oculus.service.companies.url";
	public static final String OCULUS_PERSONS_APS_URL = "oculus.service.persons.url";
	public static final String OCULUS_ASSOCIATIONS_APS_URL = "oculus.service.associations.url";
	public static final String OCULUS_CREDENTIALS_APS_URL = "oculus.service.credential.url";
	public static final String PERSONS_OBJECT = "persons";
	public static final String PERSON_OBJECT = "person";
	/**
	 * Splitting on commas gives ten entries in which name appears twice, at the second and fifth
	 * positions; a Set built from them holds nine.
	 */
	public static final String PERSON_SORTY_BY_FIELDS = "tId,name,givenNames,surname,name,descr,accountTId,emailAdrs,lifeState,type";
	public static final String PERSON_TID = "personTId";
	/**
	 * Same value as EMAIL_ADDRESS, so a person's uId field and its email field share one name.
	 */
	public static final String PERSON_UID = "emailAdrs";
	/**
	 * Fixed text with no placeholders.
	 */
	public static final String PERSON_INACTV_TO_DELETE_ERROR = "LifeState of Person is alrady INACTV and cannot be DELETED since ACTV LC exist.";
	public static final String GIVEN_NAMES = "givenNames";
	public static final String SURNAME = "surname";
	public static final String EMAIL_ADDRESS = "emailAdrs";
	/**
	 * Contact names. OTHERS is capitalised (Others) while OTHER is not, so the two do not match
	 * each other in a case-sensitive comparison.
	 */
	public static final String PHONES = "phones";
	public static final String WORK = "work";
	public static final String MOBILE = "mobile";
	public static final String HOME = "home";
	public static final String EMAILS = "emails";
	public static final String OTHERS = "Others";
	public static final String OTHER = "other";

	/**
	 * The templates from here on are user-facing message texts; most take the field name as {0}.
	 */
	public static final String INVALID_JSON = "The request payload is not a valid JSON.";
	public static final String FIELD_UPTDDT_IS_READ_ONLY = "Operation on field [uptddDt] is forbidden.";
	/**
	 * Concatenating compile-time constants yields another constant, so this folds at compile time
	 * to: Field [admin.password] must be atleast 6 characters long and cannot contain more than
	 * 100 characters.
	 */
	public static final String FIELD_PASSWORD_INVALID = "Field [admin.password] must be atleast "
			+ FIELD_PASSWORD_MIN_LENGTH
			+ " characters long and cannot contain more than "
			+ FIELD_PASSWORD_MAX_LENGTH + " characters";
	public static final String TID_CANNOT_BE_SAME_AS_SCDY_TID = "tId cannot be same as scdyTId";
	/**
	 * Takes two field names and reports that their values match.
	 */
	public static final String USERNAME_PASSWORD_SAME = "Fields [{0}] and [{1}] cannot have the same value";
	public static final String USERNAME_UPDATE_ERROR = "Field [{0}] inside admin block of an {1} cannot be update via PUT";
	/**
	 * Same text as FIELD_WITH_VALUE_NOT_ALLOWED, so either constant yields identical output.
	 */
	public static final String FIELD_WITH_NULL_VALUE_NOT_ALLOWED = "Field [{0}] with value {1} is not allowed.";
	/**
	 * The sample address and the phone formats are part of the message text only; no pattern
	 * constant in this class enforces them.
	 */
	public static final String INVALID_EMAIL = "email must be in vaild format Eg: name@company.example";
	public static final String INVALID_PHONE = "phone number must be in valid format Eg: (123)456-7890, 123-456-7890, 1234567890, (123)-456-7890";
	public static final String INVALID_CONTACTS = "contacts can contain only phones and emails";
	public static final String FIELD_IN_OBJECT_CANNOT_BE_EMPTY = "Field [{0}] cannot be empty.";
	public static final String FIELD_WITH_VALUE_NOT_ALLOWED = "Field [{0}] with value {1} is not allowed.";
	/**
	 * The four-digit limit is literal text; no length constant feeds it.
	 */
	public static final String FIELD_MDLYR_LENGTH = "Field [{0}] can have only 4 digits.";
	public static final String UID_UPDATE_ERROR = "uId block of an account cannot be update via PUT";
	public static final String BLOCK_FIELDS_MISSING = "Value for the field(s) in the [{0}] block is missing.";
	/**
	 * Lists the address parts as plain prose. Constants STREET, CITY, COUNTY, COUNTRY and
	 * POSTALCODE hold the matching field names.
	 */
	public static final String INVALID_PVT = "PVT Block should have loc and adress fields. Address should contain fields street, city, county/state, country, postalCode.";

	public static final String CREATED_DATE_NOT_ALLOWED_IN_PUT = "Field [{0}] not allowed in PUT request.";
	public static final String TID_NOT_ALLOWED_IN_POST_AND_PUT = "Field [{0}] not allowed in POST and PUT request.";
	public static final String FIELD_WITH_VALUE_DOES_NOT_EXIST = "The {0} with value {1} in field [{2}] does not exists.";
	public static final String FIELD_WITH_VALUE_IS_NOT_SUPPORTED = "Field [{0}] with value [{1}] is not supported.";
	/**
	 * Takes object kind, identifier name and value. For example, person, username and bob give:
	 * The person with username [bob] does not exist.
	 */
	public static final String OBJECT_WITH_INPUT_DOES_NOT_EXISTS = "The {0} with {1} [{2}] does not exist.";
	public static final String OBJECT_WITH_USERNAME_DOES_NOT_EXISTS = "The {0} with username [{1}] does not exist.";
	/**
	 * Takes four arguments. For example, crtdDt, 2020-02-01T00:00:00Z, uptdDt and
	 * 2020-01-01T00:00:00Z render as: The Field [crtdDt] with value [2020-02-01T00:00:00Z] is
	 * greater than field [uptdDt] with value [2020-01-01T00:00:00Z].
	 */
	public static final String CRTDDT_GREATER_THAN_UPTDDT = "The Field [{0}] with value [{1}] is greater than field [{2}] with value [{3}].";
	public static final String FIELD_MANDATORY_FOR_APP_USER = "Field [{0}] is missing for app user.";
	/**
	 * Same text as FIELD_MANDATORY_FOR_APP_USER.
	 */
	public static final String ACCOUNT_TID_MANDATORY_FOR_APP_USER = "Field [{0}] is missing for app user.";
	public static final String ACCOUNT_TID_MANDATORY_FOR_THIS_USER = "Field [{0}] is missing for this user.";
	public static final String CANNOT_UPDATE_OBJECT_WITH_LIFE_STATE_DELETED_INACTV = "The {0} with [INACTV or DELETED] lifeState cannot be updated.";
	/**
	 * Takes the kind, the current lifeState and the target lifeState.
	 */
	public static final String CANNOT_UPDATE_OBJECT_WITH_LIFE_STATE = "The {0} with [{1}] lifeState cannot be updated to {2}.";
	public static final String TID_DOES_NOT_EXISTS = "The object with tId [{0}] does not exist.";
	public static final String OBJECTS_LIFE_STATE = "objectsLifeState";
	public static final String END_DT_CANNOT_BE_GREATER_THAN_DB_START_DT = "Field endDt in the request cannot be less than startDt [{0}] in the database.";
	/**
	 * Takes the start value as {0} and the end value as {1}.
	 */
	public static final String ASSOCIATION_STRATTIME_EARLIER_ENDTIME = "The start time of Association[{0}] is later than end time [{1}].";
	/**
	 * The plural and singular tId forms differ only in wording; both take the kind as {0}.
	 */
	public static final String OBJECT_WITH_TIDS_DOES_NOT_EXISTS = "The {0} with tIds [{1}] does not exist.";
	public static final String OBJECT_WITH_TID_DOES_NOT_EXISTS = "The {0} with tId [{1}] does not exist.";
	public static final String INVALID_SEARCH_PARAMETER = "Search parameter with value {0} in field [{1}] is not valid.";
	public static final String INVALID_OBJTID = "Search parameter with value {0} in field [{1}] is not valid ObjectId.";
	public static final String INVALID_FIELD_TID_FORMAT = "Value in the field [{0}] is not a valid tId format";
	public static final String MISSING_ARRAY_ELEMENT_IN_OBJECTS = "The [{0}] array is missing.";
	/**
	 * Takes four arguments. Under MessageFormat a Number argument is formatted with the locale's
	 * grouping, so 1500 becomes 1,500 in an English locale. For example, assets, fuel, 150 and 50
	 * give: ...already contains [150] afData objects. Only remaining [50] objects are allowed to
	 * be updated.
	 */
	public static final String ARRAY_SIZE_RESTRICTION_FOR_EXISTING_AFDATA_LIST_WITH_REMAINING = "The {0} with appFamily [{1}] already contains [{2}] afData objects. Only remaining [{3}] objects are allowed to be updated.";
	/**
	 * Three-argument variant with no remaining count; {2} carries the limit.
	 */
	public static final String ARRAY_SIZE_RESTRICTION_FOR_EXISTING_AFDATA_LIST_WITHOUT_REMAINING = "The {0} with appFamily [{1}] reached maximum allowed afData limit [{2}]. Cannot add new afData objects.";
	public static final String MISSING_ARRAY_ELEMENT_IN_ASSOCIATION_OBJECTS = "";
	public static final String MISSING_FIELD_IN_OBJECT = "Field [{0}] is missing.";
	public static final String INVALID_FIELD_WITH_VALUE = "Field [{0}] with value [{1}] is not in valid.";

	/**
	 * Value states that null, empty and negative values are all rejected under this one text.
	 */
	public static final String INVALID_DOUBLE_FIELD_MESSAGE = "Field [{0}] cannot be null or empty and should have value greater than or equal to zero.";
	/**
	 * The format shown to users is written without quotes. The pattern actually defined is
	 * DATE_PATTERN, which quotes T and Z.
	 */
	public static final String DATE_FORMAT_ERROR = "Date values passed are invalid. The valid format is yyyy-MM-ddTHH:mm:ssZ";
	/**
	 * {0} is the subject and {1} the account tId.
	 */
	public static final String TID_DOES_NOT_BELONG_GIVEN_ACCOUNT = "{0} does not belong to the ACCOUNTS with tId [{1}]";
	public static final String OBJECT_CANNOT_BE_ASSOCIATED_TO_SET = "The [{0}] with tId [{1}] cannot be associated to SET of type [{2}].";
	public static final String NEW_PASSWORD_AND_CONFIRM_PASSWORD_VALUES_SHOULD_BE_SAME = "Field [{0}] with value {1} should match field [{2}] with value {3}.";
	public static final String FIELD_WITH_VALUE_NOT_SUPPORTED = "Field [{0}] is not supported.";
	/**
	 * {0} names the operation; both templates take only that single argument.
	 */
	public static final String BULK_OPERATION_WITH_DIFFERENT_ACCOUNT_TID_NOT_VALID = "{0} with tIds which belongs different accounts is not valid.";
	public static final String OPERATION_WITH_DIFFERENT_ACCOUNT_TID_NOT_VALID = "{0} with different accountTId is not valid.";
	public static final String FIELD_WITH_VALUE_NOT_VALID_FORMAT = "Field [{0}] with value [{1}] is not in valid format.";
	
	/**
	 * Fixed texts with at most one placeholder.
	 */
	public static final String USER_PROVISIONING_NOT_ALLOWED = "User provisioning is not allowed as part of the POST COMPANY Workflow.";
	public static final String INSUFFICIENT_PRIVILEGES_MSG = "Unauthorized due to insufficient privileges."; 
	public static final String SET_HAS_NO_PARENT_SET = "The SET with tId [{0}] does not have a parent SET."; 

	/**
	 * SYNC_CREDENTIALS_TO_TID is a plain name; the next two are dotted setting names for persons
	 * and credentials.
	 */
	public static final String SYNC_CREDENTIALS_TO_TID = "syncCredentialsToTID";
	public static final String PERSONS_HANDLE_OTHER_FLOW_ENABLED_KEY = "oculus.service.persons.handleotherflows.enable";
	public static final String CREDENTIALS_HANDLE_OTHER_FLOW_ENABLED_KEY = "oculus.service.credentials.handleotherflows.enable";
	public static final String NOT_A_VALID_POINT = "Given vertices is not a valid point";
	/**
	 * {0} is the app family name throughout these four; MISSING_APP_FAMILY_DATA_VALUE also takes
	 * the field as {1}.
	 */
	public static final String MISSING_APP_FAMILY_DATA_BLOCK = "The app family [{0}] with field:value is missing.";
	public static final String MISSING_APP_FAMILY_BLOCK_ELEMENTS = "The [{0}] element(s) is missing.";
	public static final String MISSING_APP_FAMILY_DATA_FIELD = "The app family [{0}] data field is missing.";
	public static final String MISSING_APP_FAMILY_DATA_VALUE = "The app family [{0}] data value for field [{1}] is missing.";
	
	/**
	 * Comma-separated names, each wrapped in single quotes: 14 entries. ROLE_FIELDS holds 17 of
	 * the same names unquoted, adding capabilityTId, capabilityName and action, so the two lists
	 * must be changed together.
	 */
	public static final String BIND_PARAMETER_ROLE_FIELDS_STRING = "'_id','name','descr','accountTId','objCat','crtdDt','uptdDt','lifeState','deleted','appName','appId','userId','readOnly','scmaVer'";
	/**
	 * Two quoted names, equal to the values of CAPABILITY_TID and CAPABILITY_NAME.
	 */
	public static final String BIND_PARAMETER_ROLE_PERMISSION_FIELDS_STRING = "'capabilityTId','capabilityName'";
	/**
	 * Bind parameter names. Their values are short identifiers, separate from the field names they
	 * stand beside.
	 */
	public static final String BIND_PARAMETER_ROLE_FIELDS = "roleFields";
	public static final String BIND_PARAMETER_ROLE_PERMISSION_FIELDS = "permissionFields";
	public static final String BIND_PARAMETER_PERSON_OBJ_CAT = "personObjCat";
	public static final String BIND_PARAMETER_CREDENTIALS_OBJ_CAT = "credentialsObjCat";
	public static final String BIND_PARAMETER_DATE = "date"; 
	public static final String BIND_PARAMETER_ASSIGNED_TO_OBJ_TYPE = "assignedToObjType";
	public static final String BIND_PARAMETER_WITH_CAPABILITY_TO_OBJ_TYPE = "withCapabilityToObjType";
	public static final String BIND_PARAMETER_CAPABILITIES_OBJ_CAT = "capabilitiesObjCat";
	public static final String BIND_PARAMETER_DB_DELETED_FLAG = "dbDeleted";
	public static final String BIND_PARAMETER_DELETED_FLAG_TRUE = "deletedTrue";
	public static final String BIND_PARAMETER_DB_LIFESTATE_FLAG = "dbLifeState";
	/**
	 * Same text as CAPABILITY_NAME and CAPABILITY_TID further down.
	 */
	public static final String BIND_PARAMETER_CAPABILITY_NAME = "capabilityName";
	public static final String BIND_PARAMETER_CAPABILITY_TID = "capabilityTId";
	public static final String BIND_PARAMETER_CAPABILITY_TID_ARRAY = "capabilityTIdArray";
	public static String BIND_PARAMETER_UPDATE_FLOW = "updateFlow";

	/**
	 * FEATURES and FEATURE are the plural and singular forms; FEATURE_TID and FEATURE_NAME are
	 * field names.
	 */
	public static final String FEATURES = "features";
	public static final String FEATURE = "feature";
	public static final String FEATURE_TID = "featureTId";
	public static final String FEATURE_NAME = "featureName";
	/**
	 * {0} is one or more feature names.
	 */
	public static final String FEATURE_NAMES_NOT_EXIST = "The FEATURE with names [{0}] does not Exist";
	public static final String TID_NOT_EXIST = "The tId does not Exist";
	public static final String USERNAME = "username";
	public static final String ROLE = "role";
	/**
	 * TIDS_FIELD and TIDS hold the same text, tIds.
	 */
	public static final String TID_FIELD = "tId";
	public static final String TIDS_FIELD = "tIds";
	public static final String TENANT_ID = "tenantId";
	public static final String ROLE_DO_NOT_HAVE_FEATURES = "The ROLE with tId [{0}] does not have required features";
	public static final String FEATURE_TID_NOT_ALLOWED = "null or empty featureTId's are not allowed in the featureTIds List";
	public static final String FEATURE_ALREADY_EXIST = "feature already exist";
	public static final String INVALID_FEATURE_TYPE  = "Invalid Feature Type";
	/**
	 * The six actions listed here match, in other order, the six codes that getActions returns.
	 */
	public static final String INVALID_FEATURE_ACTION = "The actions [{0}] in the request is not valid. Valid actions are ALL,C,R,U,D,A";
	public static final String DEFAULT_TYPE_LOGIN_CREDENTIAL = "password";
	/**
	 * {0} is the credential tId.
	 */
	public static final String DELETE_NOT_ALLOWED_FOR_LOGIN_CREDENTIAL = "Login Credential tId {0} is associated with more than one Account. Please reomove the Entitlements/Association before deletion of Login Credential";
	/**
	 * Single-letter action codes. Comparisons with them are case-sensitive, so a lowercase r does
	 * not match ACTION_READ.
	 */
	public static final String ACTION_ASSOCIATE = "A";
	public static final String ACTION_CREATE = "C";
	public static final String ACTION_READ = "R";
	public static final String ACTION_CAN_NOT_EMPTY = "action can not be empty";
	public static final String ACTION = "action";
	public static final String ACTION_UPDATE = "U";
	public static final String ACTION_DELETE = "D";
	/**
	 * Takes the field and the two allowed values.
	 */
	public static final String ACTION_MUST_BE = "The Field [{0}] must be either [{1}] or [{2}]";

	/**
	 * Builds a new ArrayList on each call in the order C, R, U, D, A, ALL. A caller may add to,
	 * remove from or sort its own copy without affecting other callers or later calls. Membership
	 * tests use String.equals, so contains("all") is false while contains("ALL") is true.
	 */
	public static List<String> getActions() {
		List<String> actionList = new ArrayList<String>();
		actionList.add(ResourceConstants.ACTION_CREATE);
		actionList.add(ResourceConstants.ACTION_READ);
		actionList.add(ResourceConstants.ACTION_UPDATE);
		actionList.add(ResourceConstants.ACTION_DELETE);
		actionList.add(ResourceConstants.ACTION_ASSOCIATE);
		actionList.add(ResourceConstants.ALL);
		return actionList;
	}
	/**
	 * Collection names; SYNC_ENABLE_VALUE, ENABLE_VALUE and OBJECTS_ES_SYNC_VALUE all hold yes,
	 * and "yes".equals is case-sensitive, so Yes would not match.
	 */
	public static final String CAPABILITIES= "capabilities";
	public static final String ROLES= "roles";
	public static final String SYNC_ENABLE_VALUE = "yes";
	
	/**
	 * Dotted setting names whose values the names describe as timeouts in milliseconds.
	 */
	public static final String TENANT_STUB_TIMEOUT_MILLIS="tpaas.identity.tenant.stub.timeout.millis";
	public static final String USER_STUB_TIMEOUT_MILLIS="tpaas.identity.user.stub.timeout.millis";
	
	/**
	 * ROLE_OBJECT holds the same role text as ROLE.
	 */
	public static final String TENANT_TID="tenantTId";
	public static final String ROLE_TID="roleTId";
	public static final String ROLE_TID_LIST="roleTIdList";
	public static final String ROLE_OBJECT="role";
	/**
	 * Two wordings for null-or-empty checks; both take the field name only.
	 */
	public static final String FIELD_NOT_NULL_NOT_EMPTY = "Field [{0}] cannot be null or empty.";
	public static final String FIELD_MANDATORY_NOT_NULL_NOT_EMPTY = "Field [{0}] is mandatory and cannot be null or empty.";
	/**
	 * {0} is the field whose int value failed to parse.
	 */
	public static final String INVALID_INTEGER_FORMAT = "Field [{0}] has invalid int value.";
	
	/**
	 * Same value as TIDS_FIELD.
	 */
	public static final String TIDS = "tIds";
	/**
	 * TID_OBJECT_ID holds id, the same as ID_FIELD, and differs from _ID_FIELD.
	 */
	public static final String TID_OBJECT_ID="id";
	public static final String TID_UUID = "uuid";	
	public static final String TID_MESSAGE = "message";
	public static final String TID_CODE = "code";
	/**
	 * Field names in camelCase; lookups must match this exact casing.
	 */
	public static final String TID_FIRST_NAME_FIELD = "firstName";
	public static final String TID_LAST_NAME_FIELD = "lastName";
	public static final String TID_USER_NAME_FIELD = "userName";
	public static final String TID_NEW_PASSWORD_FIELD = "newPassword";
	public static final String TID_OLD_PASSWORD_FIELD = "oldPassword";	
	public static final String TID_EMAIL_FIELD = "email";	
	public static final String TID_PASSWORD_FIELD = "password";	
	public static final String TID_CONFIRM_PASSWORD_FIELD = "confirmPassword";	
	public static final String TID_REPASSWORD_FIELD = "repassword";	
	public static final String TID_CONTACT_NUMBER_FIELD = "contactNumber";
	/**
	 * Dotted setting names; the jwt one holds a flag-style name.
	 */
	public static final String TID_DOMAIN = "tID.domain";
	public static final String TID_JWT_USERNAME_ISSUE_RESOLVED = "tID.jwt.username.issue.resolved";
	/**
	 * Error codes kept as Strings, so they must be compared with equals against a String code, not
	 * with == or against an int.
	 */
	public static final String TID_EMAIL_ALREADY_OCCUPIED_ERROR_CODE = "2021";
	public static final String TID_USER_ALREADY_EXISTS_ERROR_CODE = "2005";
	/**
	 * Fixed texts with no placeholders.
	 */
	public static final String TID_DOMAIN_NOT_AVAILABLE_ERROR_MESSAGE = "Domain is not available to register";
	public static final String TID_CROSS_ACCOUNT_ADD_URL="tID.crossaccount.add.url";
	public static final String TID_USER_ADD_URL="tID.user.add.url";
	public static final String TID_USER_UPDATE_URL="tID.user.update.url";
	public static final String TID_USER_UPDATE_OCULUS_URL = "tID.user.update.oculus.url";
	public static final String TID_USER_GET_BY_USERNAME_URL =  "tID.user.get.by.username.url";
	public static final String TID_USER_GET_BY_EMAIL_URL=  "tID.user.get.by.email.url";
	public static final String TID_USER_GET_BY_DOMAIN_USERNAME = "tID.user.get.by.domain.username.url";	
	public static final String TID_CROSS_ACCOUNT_USER_GET_URL="tID.crossaccount.user.get.url";
	public static final String TID_CHANGE_PASSWORD_URL ="tID.change.password.url";
	public static final String TID_RESET_PASSWORD_BY_DOMAIN_AND_USERNAME_URL = "tID.reset.password.by.domainAndUsername.url";
	public static final String TID_DEFAULT_USER_ROLE = "tID.default.user.role";
	public static final String TID_INVALID_CHANGE_PASSWORD_ATTRIBUTES ="Invalid fields to update password.";
	/**
	 * Dotted setting names for client credentials and admin login.
	 */
	public static final String TID_OCULUS_APP_CLIENT_ID = "oculus.client.id";
	public static final String TID_OCULUS_APP_CLIENT_SECRET = "oculus.client.secret";
	public static final String TID_FSM_ADMIN_USER = "tID.fsm.admin.username";
	public static final String TID_FSM_ADMIN_PASSWORD = "tID.fsm.admin.password";
	/**
	 * JSON block name inside a response, distinct from ACCOUNT_OBJECT despite the equal text.
	 */
	public static final String TID_RESPONSE_JSON_ACCOUNT_OBJ = "account";
	
	/**
	 * Setting names built from a class name followed by .class.name.
	 */
	public static final String PersonServiceUtil_CLASS_NAME = "PersonServiceUtil.class.name";
	public static final String TIDLoginCredentialHandler_CLASS_NAME = "TIDLoginCredentialHandler.class.name";
	/**
	 * {0} is the role tId.
	 */
	public static final String ROLE_TID_NOT_EXIST = "The ROLE with tId [{0}] does not Exist";
	/**
	 * CAPABILITY_NAME and CAPABILITY_TID repeat the BIND_PARAMETER_ values of the same name.
	 */
	public static final String CAPABILITY_JSON_ARRAY = "capabilityJSONArray";	
	public static final String CAPABILITY_NAME = "capabilityName";
	public static final String CAPABILITY_TID = "capabilityTId";
	
	/**
	 * Same text as CAN_CONTAIN_CHARACTERS. {1} is the limit; under MessageFormat a limit of 1000
	 * would render as 1,000 in an English locale.
	 */
	public static final String FIELD_SIZE_RESTRICTION = "Field [{0}] can contain only [{1}] characters.";
	public static final String USE_ASSOCIATION_API_TO_ASSOCIATED_CREDENTIALS_WITH_SET="Use Association API to associate CREDENTIALS with SET";
	/**
	 * Uppercase collection name, unlike SET_OBJECT (set).
	 */
	public static final String SETS = "SETS";
	public static final String ROLES_WITHOUT_PERMISSIONS = "rolesWithoutPermissions"; 
	public static final String ROLES_WITH_PERMISSIONS  = "rolesWithPermissions"; 
	/**
	 * Field name for the schema version; SCHEMA_VERSION further down is a separate dotted setting
	 * name.
	 */
	public static final String SCMAVER="scmaVer";
	/**
	 * Dotted setting names, not values; their meaning as flags comes from whatever reads them.
	 */
	public static final String SKIP_INSTANCE_LEVEL_AUTHORIZATION = "oculus.service.skip.instance.level.authorization";
	public static final String SKIP_VERB_LEVEL_AUTHORIZATION_FILTER = "oculus.service.skip.verb.level.authorization.filter";

	/**
	 * Same text as FIELD_SIZE_RESTRICTION.
	 */
	public static final String CAN_CONTAIN_CHARACTERS = "Field [{0}] can contain only [{1}] characters.";
	public static final String INVALID_TID_FORMAT = "tId is null, empty or in invalid format";
	/**
	 * Regex written with doubled backslashes in Java source, so the regex sees \. as a literal
	 * dot. It matches af., then zero or more letter-only segments each followed by a dot, then a
	 * final letter-only segment. So af.fuel and af.engine.temp match, while af, af. and af.engine1
	 * do not (the digit fails). Group 1 captures af. and group 2 captures the middle segments with
	 * their trailing dots.
	 */
	public static final String AF_PATTERN = "^(af\\.)(((?:[a-zA-Z]+)(\\.))*)?(?:[a-zA-Z]+)$";
	/**
	 * Matches ud, a dot, and exactly one letter-only segment, captured in group 3. So ud.color
	 * matches and yields color, while ud.a.b and ud.1 do not.
	 */
	public static final String UD_PATTERN = "^(ud)(\\.)((?:[a-zA-Z]+))$";
	public static final String UD_BLOCK = "ud";
	/**
	 * Dotted setting name. MAX_REQUEST_LIMIT_EXCEEDED takes the actual size as {0} and the maximum
	 * as {1}, for example: The objects size [250] in the request has exceeded the max size [200].
	 */
	public static final String MAX_PAYLOAD_LIMIT = "oculus.service.max.payload.limit";
	public static final String MAX_REQUEST_LIMIT_EXCEEDED = "The objects size [{0}] in the request has exceeded the max size [{1}].";
	public static final String SCHEMA_VERSION	= "oculus.service.default.schema.version";
	public static final String INVALID_NAME_TYPE = "Invalid Name Type";
	public static final String INVALID_CAPABILITY_TYPE = "Invalid Capability Type";
	public static final String ROLETYPE = "roleType";
	/**
	 * Initialised from another constant, so it is itself a compile-time constant equal to
	 * capabilityTId.
	 */
	public static final String ROLE_PERMISSION_FIELDS = CAPABILITY_TID;
	public static final String EDGE_PROPERTIES = "edgeProperties";
	public static final String NEW_OBJECTS = "new_objects";
	public static final String FULL_ACCESS_ROLE = "fullAccessRole";
	/**
	 * ADMIN and ADMIN_BLOCK both hold admin.
	 */
	public static final String ADMIN  = "admin";
	/**
	 * Same setting name as TPAAS_USER_ADMIN_URL.
	 */
	public static final String TENANT_USER_ADMIN_URL = "tpaas.identity.user.admin.url";
	public static final String ROOT = "root";
	public static final String TO_MANAGE_ACCOUNT_TID = "toManageAccountTId";
	public static final String SUBSCRIPTION_ID = "subscriptionId";
	public static final String PLACE_OBJECT ="place";
	public static final String LIMITED_ACCESS_ROLE  ="limitedAccessRole";
	public static final String BUSINESS = "business";
	public static final String PERSONAL = "personal";
	public static final String ADMIN_BLOCK  = "admin";
	/**
	 * Separator used in the DSE_UID_ paths below, in place of the DOT used by the UID_ paths.
	 */
	public static final String DOUBLE_COLON = "::";
	public static final String DSE_UID_USER_NAME  ="uId::username";
	public static final String DSE_UID_EMAIL_ADRS = "uId::emailAdrs";
	/**
	 * The leading tilde is part of the name.
	 */
	public static final String DSE_LABEL = "~label";
	public static final String USER_ID ="userId";
	public static final String READ_ONLY_FLAG = "readOnly";
	/**
	 * Both hold -1234, a text value, not a number; it must be compared with equals.
	 */
	public static final String DEFAULT_ACCOUNT_TID = "-1234";
	public static final String DEFAULT_ACCOUNT_ID = "-1234";
	public static final String DEFAULT_OBJTYPE_FOR_ACCOUNT = "customer";
	/**
	 * Dotted setting names for hosts, port and pool sizes under the titan prefix.
	 */
	public static final String TITAN_HOSTS = "titan.hosts";
	public static final String TITAN_PORT = "titan.port";
	public static final String TITAN_MAX_CONNECTION_POOL_SIZE="titan.max.connection.pool.size";
	public static final String TITAN_MIN_CONNECTION_POOL_SIZE="titan.min.connection.pool.size";
	/**
	 * Same setting name as OCULUS_CREDENTIALS_APS_URL.
	 */
	public static final String CREDENTIAL_URL = "oculus.service.credential.url";
	public static final String CREDENTIAL_TENANT_USERNAME = "oculus.service.credential.tenant.username";
	public static final String CREDENTIAL_TENANT_PASSWORD = "oculus.service.credential.tenant.password";
	/**
	 * The second is a shorter wording of the same condition; neither takes an argument.
	 */
	public static final String MULTIPLE_ACCOUNT_TIDS_FOUND = "The objects cannot be viewed for more than one account using User Access Token. Please provide one accountTId at a time in the query parameter.";
	public static final String MULTIPLE_ACCOUNT_TIDS_FOUND_NEW = "Please provide only one accountTId at a time in the query parameter.";
	/**
	 * {0} is the object kind and {1} the account tId.
	 */
	public static final String OBJECT_DOES_NOT_EXISTS_FOR_THE_ACCOUNT = "The {0} does not exist for the account with tId [{1}].";
	/**
	 * Each takes the offending value as {0}.
	 */
	public static final String USER_NOT_AUTHORIZED_TID  ="Unauthorized tId [{0}]";
	public static final String USER_NOT_AUTHORIZED_ACCOUNT_TID = "Unauthorized accountTId [{0}]";
	public static final String USER_NOT_AUTHORIZED = "The user [{0}] is unauthorized to view other Account's data.";
	public static final String PAYLOAD_CANNOT_BE_EMPTY  ="The request payload cannot be empty.";
	public static final String PAYLOAD_SHOULD_NOT_HAVE_DIFFERENT_ACCOUNTTIDS = "The request payload should not have different accountTIds.";
	public static final String OBJECTS_CANNOT_FROM_DIFFERENT_ACCOUNTS = "The [{0}] can not be from different accounts";
	/**
	 * The text asks for positive integers and names startRange, pageSize and pageIndex, the same
	 * values as the START_RANGE, PAGE_SIZE and PAGE_INDEX constants.
	 */
	public static final String INVALID_PAGINATION_PARAMETERS = "Invalid pagination parameters. The pagination parameters such as startRange, pageSize and pageIndex supports only positive integer values.";
	/**
	 * {0} is the list of unknown names.
	 */
	public static final String UNKNOWN_QUERY_PARAMETERS = "Search Parameter(s) [{0}] not supported.";
	public static final String ENTER_ATLEAST_ONE_ATTRIBUTE_TO_UPDATE = "Enter atleast one attribute to update.";
	public static final String ENTER_ATLEAST_ONE_ATTRIBUTE = "Enter atleast one [{0}] attribute.";
	public static final String USER_ROLE  ="userRole";
	/**
	 * Each takes the object kind and the permission needed, in that order.
	 */
	public static final String NOT_AUTHORIZED_TO_CREATE= "Unauthorized to create the [{0}] objects. Need to have [{1}] permissions";
	public static final String NOT_AUTHORIZED_TO_READ= "Unauthorized to read the [{0}] objects. Need to have [{1}] permissions";
	public static final String NOT_AUTHORIZED_TO_UPDATE= "Unauthorized to update the [{0}] objects. Need to have [{1}] permissions";
	public static final String NOT_AUTHORIZED_TO_DELETE= "Unauthorized to delete the [{0}] objects. Need to have [{1}] permissions";
	public static final String NOT_AUTHORIZED_TO_CLONE= "Unauthorized to clone the [{0}] objects. Need to have [{1}] permissions";
	public static final String FIELD_INVALID_WITH_PARAMETER = "Field [{0}] is invalid with the field [{1}]";
	public static final String INVALID_ACCESS_CREDENTIAL = "Invalid Access Credential.";
	
	/**
	 * Comma-packed list of two names.
	 */
	public static final String STREAMING_QUERY_PARAMETERS = "tIds,accountTIds";

	/**
	 * Splitting on commas gives 14 names. VEHICLE_QUERY_PARAMETERS holds the same 14 with mdl and
	 * mnf swapped, so a check against both would accept the same set.
	 */
	public static final String SENSOR_QUERY_PARAMETERS = "tIds,accountTIds,mnf,mdl,sn,name,descr,type,ipAdrs,lifeState,pageIndex,startRange,pageSize,sortBy";	
	/**
	 * Ten sortable names, identical to VEHICLE_SORTY_BY_FIELDS.
	 */
	public static final String SENSOR_SORTY_BY_FIELDS = "tId,mdl,mnf,sn,name,descr,accountTId,ipAdrs,type,lifeState";
	public static final String SENSOR_OBJECT = "sensor";
	public static final String SENSOR_UID = "mnf:mdl:sn";
	public static final String SENSOR_SN = "sn";
	public static final String VEHICLE_QUERY_PARAMETERS = "tIds,accountTIds,mdl,mnf,sn,name,descr,type,ipAdrs,lifeState,pageIndex,startRange,pageSize,sortBy";
	public static final String VEHICLE_SORTY_BY_FIELDS = "tId,mdl,mnf,sn,name,descr,accountTId,ipAdrs,type,lifeState";
	public static final String VEHICLE_OBJECT = "vehicle";
	public static final String VEHICLE_UID = "mnf:mdl:sn";
	public static final String VEHICLE_SN = "sn";

	
	/**
	 * Ten names when split on commas; PROFILE_SORTY_BY_FIELDS holds six.
	 */
	public static final String PROFILE_QUERY_PARAMETERS = "tIds,accountTIds,name,descr,type,lifeState,pageIndex,startRange,pageSize,sortBy";	
	public static final String PROFILE_SORTY_BY_FIELDS = "tId,name,descr,accountTId,type,lifeState";
	public static final String PROFILE_OBJECT = "profile";
	/**
	 * DELETED_FLAG is the deleted field; the LIFE_STATE_ values are the three state words,
	 * compared case-sensitively.
	 */
	public static final String DELETED_FLAG = "deleted";
	public static final String ACCOUNT_TID = "accountTId";
	public static final String ACCOUNT_TIDS = "accountTIds";
	public static final String APP_NAME = "appName";
	public static final String APP_ID = "appId";
	public static final String LIFE_STATE = "lifeState";
	public static final String LIFE_STATE_INACTV = "INACTV";
	public static final String LIFE_STATE_DELETED = "DELETED";
	public static final String LIFE_STATE_ACTV = "ACTV";
	public static final String RESTRICT_ACCESS = "restrictAccess";
	
	public static final String USER_DEFINED = "userDefined";
	/**
	 * The four-letter text null, not the null reference. "null".equals(x) is false when x is null,
	 * so a check for both needs two tests.
	 */
	public static final String NULL = "null";
	
	/**
	 * LOGIN_CREDENTIAL_OBJECT contains a space, so it reads as display text rather than a field
	 * name.
	 */
	public static final String LOGINCREDENTIALS = "loginCredentials";
	public static final String CREDENTIALS = "credentials";
	public static final String LOGINCREDENTIALS_RELATIVE_URL_PATH = "/loginCredentials/";
	public static final String LOGIN_CREDENTIAL_OBJECT = "login credentials";
	public static final String LOGIN_CREDENTIAL_TID = "loginCredentialTId";
	public static final String LOGIN_CREDENTIAL_UID = "username";
	/**
	 * Eleven names when split on commas; LOGINCRDENTIAL_SORTY_BY_FIELDS holds seven.
	 */
	public static final String LOGIN_CREDENTIAL_QUERY_PARAMETERS = "tIds,name,username,accountTIds,lifeState,pageIndex,startRange,pageSize,sortBy,type,descr";
	public static final String LOGINCRDENTIAL_SORTY_BY_FIELDS = "tId,name,username,type,descr,lifeState,accountTId";
	
	/**
	 * TENANT_OBJECT and TENANTS_OBJECT are the singular and plural names; the rest are dotted
	 * setting names.
	 */
	public static final String TENANTS_RELATIVE_URL_PATH = "/tenants/";
	public static final String TENANT_OBJECT = "tenant";
	public static final String TENANTS_TOPIC_KEY = "oculus.service.kafka.tenants.topic";
	public static final String TENANTS_ES_SYNC_ENABLED_KEY="oculus.service.tenants.es.sync.enable";
	public static final String TENANTS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.tenants.kafka.sync.enable";
	public static final String TENANTS_SUPPORTED_API_FIELDS_KEY="oculus.service.tenants.api.fields.supported";
	public static final String TENANTS_OBJECT = "tenants";
	
	public static final String TENANT_ADMIN_USER = "tenantAdminUser";	
	/**
	 * {0} is the field and {1} the request kind.
	 */
	public static final String FIELD_INVALID_REQUEST = "Field [{0}] is invalid for [{1}] request.";
	
	public static final String TPAAS_USER_REGISTRATION_ADMIN_URL = "tpaas.identity.user.registration.admin.url";
	public static final String TPAAS_USER_INFO_RECOVERY_ADMIN_URL = "tpaas.identity.user.info.recovery.admin.url";

	/**
	 * BLANK_JSON_OBJECT and BLANK_JSON_ARRAY are the texts of an empty JSON object and an empty
	 * JSON array.
	 */
	public static final String HASH = "#";	
	public static final String BLANK_JSON_OBJECT = "{}";
	public static final String BLANK_JSON_ARRAY = "[]";
	/**
	 * Same characters as HYPHEN and PLUS. In a URL query string a bare + is decoded as a space
	 * under form-style decoding, so a + meant literally must be sent as %2B.
	 */
	public static final String DESC_DELIMITER = "-";
	public static final String ASC_DELIMITER = "+";
	
	/**
	 * Field names for a local date and a status code/description pair.
	 */
	public static final String LOCAL_DT="localDt";	
	public static final String STATUS_CODE="statusCode";	
	public static final String STATUS_DESCR="statusDescr";	
	
	/**
	 * {0} is the list of conflicting associations.
	 */
	public static final String ASSOCIATION_DATE_CONFLICT = "The timeframe are conflicting with [ {0} ] associtaions";
	public static String INVALID_UPDATE_REQUEST = "The fields with the following combinations [pmryTId,pmryObjCat,type or scdyTId, scdyObjCat, type] or [pmryTId,pmryObjCat,type, endDt/delete or scdyTId,scdyObjCat,type, endDt/delete] are required to perform Update/Terminate/Delete association(s).";
	/**
	 * Date pattern in which 'T' and 'Z' are quoted literals, so Z is plain text, not a zone
	 * offset. A parser using it reads 2020-01-01T00:00:00Z in the formatter's own time zone,
	 * unless that zone is set to UTC.
	 */
	public static final String DATE_PATTERN =  "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Same as DATE_PATTERN plus three millisecond digits after a dot; it matches
	 * MAX_DT_WITH_MILLISECONDS, not MAX_DT.
	 */
	public static final String DATE_PATTERN_WITH_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Names of property groups; EDGE_META_INFO is the only one in uppercase.
	 */
	public static final String EDGE_PERMISSION_PROPERTIES = "edgePermissionProperties";
	public static final String EDGE_META_INFO_PROPERTIES = "edgeMetaInfoProperties";
	public static final String EDGE_PERMISSION = "edgePermission";
	public static final String EDGE_META_INFO = "EDGEMETAINFO";
	public static final String CAPABILITY_PERMISSION_PROPERTIES = "capabilityPermissionProperties";
	public static final String CAPABILITY_PERMISSION_JSON_ARRAY = "capabilityPermissionJSONArray";
	public static final String CAPABILITY_PERMISSION_JSON_OBJECT = "capabilityPermissionJSONObject";
	public static final String CAPABILITY_PERMISSION_PROPERTIES_JSON_OBJECT = "capabilityPermissionPropsJSONObject";
	public static final String UNASSIGN_CAPABILITY_PERMISSION_PROPERTIES_JSON_OBJECT = "unAssignCapabilityPermissionPropsJSONObject";
	public static final String LABEL_ID_OBJECT = "labelIDObject";
	public static final String LABEL_VAR = "labelVar";
	/**
	 * Opposite operation names, in lowercase.
	 */
	public static final String ASSIGN = "assign";
	public static final String UNASSIGN = "unassign";
	
	/**
	 * The LOWER_SOURCE names carry a LowerSource suffix on the field they are paired with.
	 */
	public static final String SECURITY_SET_TID = "securitySetTId";
	public static final String SECURITY_SET_TIDS = "securitySetTIds";
	public static final String DESCR_LOWER_SOURCE = "descrLowerSource";
	public static final String NAME_LOWER_SOURCE = "nameLowerSource";
	public static final String TYPE_LOWER_SOURCE = "typeLowerSource";
	public static final String UID_BLOCK_LOWER_SOURCE = "uIdLowerSource";

	/**
	 * URL holds url in lowercase and is unrelated to the path constants.
	 */
	public static final String CODE = "code";
	public static final String URL = "url";
	public static final String VIN = "vin";	
	public static final String VEHICLES_OBJECT = "vehicles";
	
	/**
	 * Short names for message bodies.
	 */
	public static final String JSON = "json";
	public static final String SENTUSERMSG = "sentUserMsg";
	public static final String RECVUSERMSG = "recvUserMsg";
	
	/**
	 * VERSION holds ver, not version.
	 */
	public static final String PERCENT = "percent";
	public static final String STATE = "state";
	public static final String VERSION = "ver";
	public static final String RUNNING = "running";
	
	public static final String VALID = "valid";
	public static final String CLS = "cls";
	
	/**
	 * Field names; COMMS_OBJECT has .k/.v paths further down.
	 */
	public static final String COMMS_OBJECT = "comms";
	public static final String INTERVAL = "interval";
	public static final String IMAGE = "image";
	public static final String FIRST_EVENT_DT = "firstEventDt";
	public static final String LAST_MDFD_DT = "lastMdfdDt";
	public static final String OBSVD_DT = "obsvdDt";
	/**
	 * TOTAL_COUNT and COUNT are separate names from TOTAL_RESULTSET_COUNT.
	 */
	public static final String TOTAL_COUNT = "totalCount";
	public static final String DATA = "data";
	public static final String COUNT = "count";
	public static final String OP = "op";
	public static final String PVT_BLOCK = "pvt";
	/**
	 * Message text naming three required pvt fields; PVT_DT, LOC_FIELD and ADDRESS hold their
	 * names.
	 */
	public static final String PVT_FIELD_MANDATORY = "Pvt block cannot be null or blank. It should contain altleast pvtDt, loc and address fields.";
	public static final String PVT_DT = "pvtDt";

	/**
	 * ALT_FIELD_MISSING pairs with ALTITUDE_FIELD (alt) and ALT_UNIT_FIELD_MISSING with
	 * ALT_UNIT_FIELD.
	 */
	public static final String ALT_FIELD_MISSING = "Alt field is missing.";
	/**
	 * SPEED and SPEED_FIELD both hold speed.
	 */
	public static final String SPEED = "speed";
	/**
	 * VALUE_FULL and KEY_FULL are the long forms; VALUE and KEY further down are v and k.
	 */
	public static final String VALUE_FULL = "value";
	public static final String KEY_FULL = "key";
	public static final String URI = "uri";
	public static final String COMPANIES_OBJECT = "companies";
	public static final String LIC = "lic";
	public static final String LIMIT_VALUE = "limitValue";
	/**
	 * Field names for licence limits.
	 */
	public static final String MAX_USERS = "maxUsers";
	
	public static final String CAPACITY = "capacity";
	public static final String UNIT = "unit";
	/**
	 * {0} is the kind and {1} the lifeState.
	 */
	public static final String CANNOT_DELETE_OBJECT_WITH_DELETE_LIFE_STATE = "The {0} with [{1}] lifeState cannot be deleted.";
	
	/**
	 * Three placeholders; the VALID_..._UNITS strings fit {2}.
	 */
	public static final String INVALID_UNIT = "Unit {0} is invalid. Valid Units allowed for {1} are {2}.";
	/**
	 * Dotted setting name; LOOKUP_ROLE_OF_SUPER_ADMIN uses a different prefix.
	 */
	public static final String CREDENTIAL_WSO2_SYNC_ENABLED_KEY = "oculus.service.credentials.wso2.sync.enable";
	public static final String LOOKUP_ROLE_OF_SUPER_ADMIN = "lookup.role.of.super.admin";
	
	/**
	 * An int, unlike the String error codes above.
	 */
	public static final int AEMP_EVENT_CODE = 10001;
	
	
	public static final String PERSON_ALREADY_ASSOCIATED_TO_CREDENTIALS = "Person is already associated to a credential. Please choose a different person to create a credential";
	/**
	 * {0} is the tId of the other company's person.
	 */
	public static final String PERSON_BELONGS_TO_OTHER_COMPANY ="can not create credentials assigned to a person of another company with tId [{0}]";
	/**
	 * {0} and {1} name the two fields, either of which may hold the address.
	 */
	public static final String INVALID_EMAIL_IN_LOGINCREDENTIAL_CREATION = "Either {0} or {1} should be a valid email address.";
	
	/**
	 * Dotted setting name, followed by a field name.
	 */
	public static final String GM_SYNC = "oculus.service.gm.data.sync.enable";
	public static final String ENGINE_HOURS = "engineHrs";
	
	public static final String ASOF_DT = "asOfDt";
	public static final String FORMATTEDADDRESS = "formattedAdrs";
	/**
	 * TIME_ZONE holds tz.
	 */
	public static final String TIME_ZONE = "tz";
	public static final String SPEED_BAND = "speedBand";
	/**
	 * Four arguments: field, minimum, maximum and a unit word. For example, vertices, 3, 200 and
	 * points give: Field [vertices] must contain minimum of 3 and maximum of 200 points.
	 */
	public static final String ARRAY_SIZE = "Field [{0}] must contain minimum of {1} and maximum of {2} {3}.";
	public static final String LOGGED_IN_USER_DOES_NOT_HAVE_VALID_PERSON_MAPPING = "The Logged in user does not have valid person mapping.";
	/**
	 * {0} is the username.
	 */
	public static final String LOGGED_IN_USER_DOES_NOT_HAVE_VALID_ACCOUNT_MAPPING = "The Logged in user [{0}] does not have valid account mapping.";
	
	/**
	 * {0} is the category; OBJECT_NOT_OF_TYPE takes kind, tId and type.
	 */
	public static final String INVALID_OBJECT_CATEGORY = "The given object category [{0}] is invalid.";
	public static final String OBJECT_NOT_OF_TYPE = "The given [{0}] with tId [{1}] is not of type [{2}].";
	/**
	 * OBJECT_PATH has a leading slash but no trailing one, unlike the _RELATIVE_URL_PATH values.
	 */
	public static final String OBJECT_PATH = "/objects";
	public static final String PARENT_CHILD_HIERARCHY_ALREADY_EXIST = "Parent Child hierarchy already exist.";
	public static final String SELF = "self";

	public static final String COMPANY_OBJECT = "company";
	/**
	 * The text mentions an account although the constant name says company.
	 */
	public static final String PERSON_ALREADY_EXISTS_FOR_THE_COMPANY = "Person already exists in another account.";
	public static final String COMPANY_DOMAIN_UPDATE_ERROR = "domain of a company cannot be update via PUT";
	public static final String COMPANY_UID_UPDATE_ERROR = "uId block of an company cannot be update via PUT";
	
	/**
	 * ACCOUNT_UID and COMPANY_UID both hold domain.
	 */
	public static final String ACCOUNT_OBJECT = "account";
	public static final String ACCOUNTS_OBJECT = "accounts";
	public static final String ACCOUNT_UID = "domain";
	/**
	 * Same text as FIELD_WITH_VALUE_DOES_NOT_EXIST.
	 */
	public static final String ACCOUNT_DOES_NOT_EXIST = "The {0} with value {1} in field [{2}] does not exists.";
	
	/**
	 * SORT_BY and SORT_BY_STR both hold sortBy.
	 */
	public static final String SORT_BY = "sortBy";
	public static final String SORT_ORDER = "sortOrder";
	/**
	 * The same ALL value appears in getActions.
	 */
	public static final String ALL = "ALL";
	
	/**
	 * API_EVENT is uppercase; EVENT_CODE is a field name.
	 */
	public static final String API_EVENT = "API";
	public static final String EVENT_CODE = "eventCode";
	public static final String ALT_UNIT_FIELD = "altUnit";
	public static final String ALT_UNIT_FIELD_MISSING = "AltUnit field is missing.";	
	/**
	 * {0} is the field.
	 */
	public static final String INCORRECT_VALUE = "Field [{0}] cannot have null or a value less than zero.";	
	public static final String ALTITUDE_FIELD = "alt";
	
	/**
	 * CONFLICT shares 4004 with OBJECT_DOES_NOT_EXISTS_STATUS_CODE, and OK and SERVER_ERROR equal
	 * the DATA_ status codes further down. Constants with equal values cannot both be case labels
	 * in one switch.
	 */
	public static final int CONFLICT = 4004;
	public static final int OK = 2000;
	public static final int SERVER_ERROR = 5000;
	
	/**
	 * Standard HTTP status numbers kept as Strings: 400 Bad Request, 404 Not Found, 405 Method Not
	 * Allowed, 409 Conflict, 500 Internal Server Error.
	 */
	public static final String ERR_CODE_BAD_REQUEST 	= "400";
	public static final String ERR_CODE_NOT_FOUND 		= "404";
	public static final String ERR_CODE_NOT_ALLOWED 	= "405";
	public static final String ERR_CODE_CONFLICT 	 	= "409";
	public static final String ERR_CODE_SERVER_ERROR 	= "500";

	/**
	 * Uppercase category name, like SETS.
	 */
	public static final String ACCOUNT_OBJCAT ="ACCOUNTS";
	
	public static final String BUS_TYPE = "busType";
	
	/**
	 * Dotted setting names for the account admin.
	 */
	public static final String LAST_NAME = "oculus.service.account.admin.lastName";
	public static final String FIRST_NAME = "oculus.service.account.admin.firstName";
	public static final String PASSWORD_LENGTH = "oculus.service.account.admin.password.length";
	
	public static final String METRICS_OBJECT = "metrics";
	/**
	 * PROFILES_TOPIC_KEY and PROFILES_TOPIC hold the same setting name.
	 */
	public static final String PERSONS_TOPIC = "oculus.service.kafka.persons.topic";
	public static final String PERSONS_ES_SYNC = "oculus.service.persons.es.sync.enable";
	public static final String PROFILES_TOPIC_KEY = "oculus.service.kafka.profiles.topic";
	public static final String PROFILES_TOPIC = "oculus.service.kafka.profiles.topic";
	public static final String PROFILES_ES_SYNC = "oculus.service.profiles.es.sync.enable";
	public static final String ASSOCIATIONS_TOPIC = "oculus.service.kafka.associations.topic";
	public static final String ASSOCIATIONS_ES_SYNC = "oculus.service.associations.es.sync.enable";
	
	public static final String LICENSE_DATA = "licenseData";
	public static final String LICENSE_TYPE = "licenseType";
	/**
	 * {0} is the licence type.
	 */
	public static final String LICENSE_NOT_AVAILABLE_IN_ACCOUNT = "No {0} licenses in your account.";
	
	/**
	 * The text -1, not a number; it must be compared as a String.
	 */
	public static final String UNAUTHORIZED_TIDS_FILTER = "-1";
	/**
	 * Dotted setting names per area; the ES and Kafka pairs differ only in the es/kafka segment.
	 */
	public static final String COMPANIES_ES_SYNC_ENABLED_KEY = "oculus.service.companies.es.sync.enable";
	public static final String COMPANIES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.companies.kafka.sync.enable";
	public static final String COMPANIES_TRIMBLEIDENTITY_SYNC_ENABLED_KEY = "oculus.service.companies.trimbleidentity.sync.enable";
	public static final String COMPANIES_SUPPORTED_API_FIELDS_KEY = "oculus.service.companies.api.fields.supported";
	public static final String ACCOUNTS_ES_SYNC_ENABLED_KEY = "oculus.service.accounts.es.sync.enable";
	public static final String ACCOUNTS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.accounts.kafka.sync.enable";
	public static final String ACCOUNTS_SUPPORTED_API_FIELDS_KEY = "oculus.service.accounts.api.fields.supported";
	/**
	 * Coordinate field names.
	 */
	public static final String LAT = "lat";	
	public static final String LON = "lon";
	public static final String SERVICE_PROVIDER_ID = "serviceProviderId";
	public static final String LICENSE_LIMIT_REACHED = "No more licenses available.";
	public static final String LICENSE_REVOKED = "License already revoked.";
	public static final String LOAD_FACTOR = "loadFactor";
	public static final String DISTANCE = "distance";
	public static final String ENABLE_VALUE = "yes";
	
	/**
	 * Dotted setting names for a cluster name and hosts.
	 */
	public static final String ES_CLUSTER_NAME = "oculus.service.es.cluster.name";
	public static final String ES_CLUSTER_HOSTS = "oculus.service.es.host";	
	
	/**
	 * The underscore prefix is part of the name.
	 */
	public static final String ES_TYPE_KEY = "_type";
	public static final String ES_OBJECTS_INDEX = "objects";
	public static final String ES_ACTIVITIES_INDEX = "activities";
	public static final String ES_ACTIVITIES_TOPIC = "oculus.service.kafka.es.activities.topic";
	public static final String ES_OBJECTS_TOPIC = "oculus.service.kafka.es.objects.topic";

	/**
	 * The unprefixed values are Kafka producer configuration names.
	 * KAFKA_PRODUCER_SERIALIZER_ENCODER is a fully qualified class name of Kafka's string encoder,
	 * kept as text. The oculus.service ones are this service's own settings.
	 */
	public static final String KAFKA_PARTITION_ENABLED_KEY = "oculus.service.kafka.partition.enable";
	public static final String KAFKA_PRODUCER_BROKER_LIST = "metadata.broker.list";
	public static final String KAFKA_PRODUCER_BROKER_LIST_VALUE = "oculus.service.kafka.broker.list";
	public static final String KAFKA_PRODUCER_SERIALIZER_CLASS = "serializer.class";
	public static final String KAFKA_PRODUCER_SERIALIZER_ENCODER = "kafka.serializer.StringEncoder";
	public static final String KAFKA_PRODUCER_TYPE = "producer.type";
	public static final String KAFKA_OBJECTS_PRODUCER_TYPE = "oculus.service.kafka.objects.producer.type";	
	public static final String KAFKA_PRODUCER_KEY_SERIALIZER_CLASS = "oculus.service.kafka.producer.key.serializer.class";
	public static final String KAFKA_PARTITIONER_CLASS = "partitioner.class";
	
	
	/**
	 * 2000 and 5000 equal OK and SERVER_ERROR; 2001 appears only here.
	 */
	public static final int DATA_RETRIEVAL_UPDATION_DELETION_SUCCESS_STATUS_CODE = 2000;
	public static final int DATA_CREATION_SUCCESS_STATUS_CODE = 2001;
	public static final int DATA_RETRIEVAL_FAILURE_STATUS_CODE = 5000;
	/**
	 * Same style as FIELD_UPTDDT_IS_READ_ONLY, with the field name fixed in the text.
	 */
	public static final String FIELD_CRTDDT_IS_READ_ONLY = "Operation on field [crtdDt] is forbidden.";
	
	
	/**
	 * Dotted setting names for the page limit and supported person fields.
	 */
	public static final String DEFAULT_PAGE_LIMIT = "oculus.service.default.page.limit";
	public static final String PERSONS_SUPPORTED_FIELDS = "oculus.service.persons.api.fields.supported";
	/**
	 * Dotted setting names for the database connection.
	 */
	public static final String MONGODB_USERNAME = "oculus.service.mongo.username";	
    public static final String MONGODB_PASSWORD = "oculus.service.mongo.password";
    public static final String MONGODB_NAME = "oculus.service.mongo.databaseName";	    
    public static final String MONGODB_WRITE_CONCERN = "oculus.service.mongo.write.concern"; 	    
    public static final String MONGODB_AUTO_CONNECT = "oculus.service.mongo.auto.connect";	    
    public static final String MONGODB_NO_OF_CONNECTIONS = "oculus.service.mongo.no.of.connections";	    
    public static final String MONGODB_HOSTS = "oculus.service.mongo.replica.host";
    
    /**
     * Dotted setting names for data sync.
     */
    public static final String SENSOR_DATA_SYNC = "oculus.service.sensors.data.sync.enable";
    public static final String VEHICLE_DATA_SYNC = "oculus.service.vehicles.data.sync.enable";
    
    public static final String SORT_BY_STR = "sortBy";
    /**
     * Six sortable names and ten query names when split on commas.
     */
    public static final String ACCOUNT_SORTY_BY_FIELDS = "tId,name,domain,type,descr,lifeState";    
    public static final String ACCOUNT_QUERY_PARAMETERS = "tIds,domain,name,type,descr,lifeState,pageIndex,startRange,pageSize,sortBy";
    
    /**
     * Both _SUFFIX_KEY values end with a dot, so a name is appended directly:
     * oculus.service.profile.groups. + fleet gives oculus.service.profile.groups.fleet.
     */
    public static final String SUPPORTED_PROFILE_GROUPS_SUFFIX_KEY = "oculus.service.profile.groups.";
    public static final String SUPPORTED_PROFILE_TYPES_KEY = "oculus.service.profile.types";
    public static final String SUPPORTED_PROFILE_GROUP_FIELDS_SUFFIX_KEY = "oculus.service.profile.fields.";
    public static final String ANY_VERTICES = "anyVertices";
    
    /**
     * The 200 in this text is literal and is not taken from MAX_ARRAY_SIZE.
     */
    public static final String ARRAY_SIZE_RESTRICTION_FOR_NEW_AFDATA_LIST = "can contain only maximum of 200 afData objects .";
    /**
     * 17 names; see BIND_PARAMETER_ROLE_FIELDS_STRING for the quoted 14.
     */
    public static final String ROLE_FIELDS = "_id,name,descr,accountTId,objCat,crtdDt,uptdDt,lifeState,deleted,appName,appId,userId,capabilityTId,capabilityName,action,readOnly,scmaVer";
    /**
     * Eight node field names, all of which also appear in ROLE_FIELDS or SETS_GET_FIELDS.
     */
    public static final String NEO4J_NODE_FIELDS = "_id,objCat,objType,accountTId,lifeState,appId,crtdDt,uptdDt";
	public static final String NEO4J_URL = "oculus.service.neo4j.url";	
    public static final String NEO4J_USERNAME = "oculus.service.neo4j.username";
    public static final String NEO4J_PASSWORD = "oculus.service.neo4j.password";
    
	/**
	 * Lists R, U, D and A as the permission types, without C.
	 */
	public static final String USE_VALID_ACTION = "Use either ALL or valid permission types. The valid permission types are [R,U,D,A].";
	
	/**
	 * Lowercase names.
	 */
	public static final String ES_NGRAM = "ngram";
    public static final String ES_RAW = "raw";
    public static final String ES_LOWERCASE = "lowercase";
   
    /**
     * Licences group: LICENSES_OBJECT and the dotted settings follow the same layout as the
     * tenants group.
     */
    public static final String LICENSES_OBJECT = "licenses";
	public static final String LICENSES_TOPIC_KEY = "oculus.service.kafka.licenses.topic";
	public static final String LICENSES_ES_SYNC_ENABLED_KEY = "oculus.service.licenses.es.sync.enable";
	public static final String LICENSES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.licenses.kafka.sync.enable";
	public static final String LICENSES_SUPPORTED_API_FIELDS_KEY = "oculus.service.licenses.api.fields.supported";
	public static final String LICENSES_RELATIVE_URL_PATH = "/licenses/";
	/**
	 * Snake-case name, unlike the camelCase field names elsewhere.
	 */
	public static final String ACCESS_TOKEN = "access_token";
    /**
     * Dotted paths into nested activity objects, built as object + DOT + field.
     */
    public static final String ACTIVITIES_OBJECT_CAT_KEY="object.objCat";
    public static final String ACTIVITIES_OBJECT_TID_KEY="object.tId";
    /**
     * {0} is the object kind and {1} the name.
     */
    public static final String OBJECT_NAME_EXIST = "The object [{0}] with name [{1}] already exist,try with different name";
    public static final String OBJ_CAT = "objCat";
    public static final String OBJ_TYPE = "objType";
    public final static String ACTIVITIES_LOGIN_CREDENTIAL_KEY = "user.loginCredentialTId";
    public final static String ACTIVITIES_USERNAME_KEY = "user.username";
    public final static String ACTIVITIES_OPERATION_KEY = "operation";
    public final static String ACTIVITIES_RELATIVE_URL_PATH = "/activities/";
    public static final String LOGINCREDENTIALS_ES_SYNC_ENABLED_KEY = "oculus.service.credentials.es.sync.enable";
    public static final String LOGINCREDENTIALS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.credentials.kafka.sync.enable";
    public static final String LOGINCREDENTIALS_SUPPORTED_API_FIELDS_KEY = "oculus.service.credentials.api.fields.supported";
    public static final String LOGINCREDENTIALS_TOPIC_KEY = "oculus.service.kafka.credentials.topic";
    
    public static final String NAME_EXIST = "The object name already exist,try with different name";
    public static final String USE_DIFFERENT_SET_NAME = "You are trying to update the SET with same name. Kindly use different name";
    /**
     * Depth figure kept as an int.
     */
    public static final int SETS_HIERARCHY_LEVEL = 20;
    public static final String PERMISSIONS_CANNOT_ASSIGNED_UNASSIGNED_SETS_RESTRICT_ACCESS = "Permissions cannot be assigned/unassigned for the SETS with restrictAccess [OFF].";
    
   /**
    * Licence operation names.
    */
   public static final String LICENSE_CHECKOUT = "checkout";
   public static final String LICENSE_CHECKIN = "checkin";

   /**
    * Fixed text naming the two filter pairs.
    */
   public static final String NO_INDEX_AVAILABLE = "Use (objCat and tId) or (objCat and accountTId) as filter in pmryVertex";
   
   public static final String ORDER_BY = "orderBy";
   /**
    * Dotted setting names under the dse prefix.
    */
   public static final String DSE_GRAPH_NAME = "dse.graph.name";
   public static final String DSE_HOSTS = "dse.hosts";
   public static final String DSE_PORT = "dse.port";
   public static final String DSE_USERNAME = "dse.username";
   public static final String DSE_PASSWORD = "dse.password";
   
   public static final String EDGE_LABEL = "edgeLabel";
   /**
    * Field names for result-set totals.
    */
   public static String TOTAL_RESULTSET_COUNT = "totRsltSetCnt";
   public static final String FULL_RESULLT_SET_MODIFIED_DATE  = "fullRsltSetModDt";
   public static final String TOTAL_ACTV="totalActv";
   public static final String TOTAL_INACTV="totalInActv";
   public static final String TOTAL_DELETED="totalDeleted";
   
   public static final String SHOW_TREE = "showTree";
   
   /**
    * Dotted setting names and a database name for metrics.
    */
   public static final String METRICS_TOPIC = "oculus.service.kafka.metrics.topic";
   public static final String METRICS_SUPPORTED_API_FIELDS_KEY = "oculus.service.metrics.api.fields.supported";
   public static final String METRICS_DB_NAME = "metrics";
   public static final String METRICS_RELATIVE_URL_PATH = "/metrics/";
   /**
    * METRICS_OBJ_TIDS holds objTIds, unlike OBJ_TID (objTId).
    */
   public static final String METRICS_OBJ_TIDS = "objTIds";
   public static final String MDLYR = "mdlYr";
   public static final String EVENT_DATA_OBJECT = "eventData";
   
   public static final String DEFAULT_SORT_BY = "oculus.service.default.sortBy";
   public static final String METRICS_SORT_BY_DATE_FIELD = "oculus.service.metrics.sortByDateField";
   /**
    * Same value as MAX_DT_LONG: the epoch milliseconds of 9999-01-01T00:00:00Z.
    */
   public static final long MAX_TIME = 253370764800000L;
   
   public static final String METRICS_LOGGER = "metricsLogger";
   /**
    * Names three shapes; RECTANGLE, POINT and POLYGON hold their lowercase names.
    */
   public static final String NOT_A_VALID_GEOMETRY = "Invalid geometry.Valid geometrical shapes are point,rectangle or polygon";
   public static final String DEFAULT_SORT_BY_DATE_FIELD = "oculus.service.default.sortByDateField";
   public static final String RECTANGLE = "rectangle";
   public static final String POINT = "point";
   public static final String HEADING_FIELD = "heading";
   
   /**
    * Dotted setting names for augmented events; AUGMENTED_EVENT_OBJECT is a field name.
    */
   public static final String AUGMENTED_EVENTS_TOPIC = "oculus.service.kafka.augmentedevents.topic";
   public static final String EDGE = "edge";
   public static final String DIRECTION_IN = "in";
   public static final String SELECT_EDGES = "edges";
   public static final String COLON_DELIMITER = ":";
   public static final String AUGMENTED_EVENT_DATA_ENABLED = "oculus.service.assets.augmentedevents.enabled";
   public static final String AUGMENTED_EVENT_OBJECT = "augmentedEvent";   
   
   
   /**
    * EVENTS_COLLECTION and EVENTS_OBJECT both hold events.
    */
   public static final String EVENTS_COLLECTION = "events";
   public static final String EVENTS_OBJECT = "events";
   public static final String EVENTS_TOPIC = "oculus.service.kafka.events.topic";

   /**
    * Dotted setting names.
    */
   public static final String ASSOCIATIONS_SUPPORTED_API_FIELDS_KEY = "oculus.service.associations.api.fields.supported";
   public static final String FEATURS_KAFKA_SYNC = "oculus.service.features.kafka.sync.enable";
   public static final String ROLES_KAFKA_SYNC = "oculus.service.roles.kafka.sync.enable";
   
   
   /**
    * The DB_ values use GeoJSON's capitalised type names (Point, MultiPoint, Polygon), and
    * COORDINATES is the GeoJSON coordinates member. The unprefixed values are lowercase, so the
    * two sets do not match each other in a case-sensitive comparison.
    */
   public static final String GEOMETRY = "geometry";
   public static final String DB_POINT = "Point";
   public static final String DB_MULTIPOINT = "MultiPoint";
   public static final String MULTIPOINT = "multipoint";
   public static final String SELECT_PMRY_VERTICES = "pmryVertices";
   public static final String SELECT_SCDY_VERTICES = "scdyVertices";
   public static final String SELECT_BOTH_VERTICES = "bothVertices";
   public static final String VERTICES = "vertices";
   public static final String COORDINATES = "coordinates";
   /**
    * Each takes the rejected value as {0}.
    */
   public static final String NOT_A_VALID_LAT = "[{0}] is not a valid latitude value";
   public static final String NOT_A_VALID_LON = "[{0}] is not a valid longitude value";
   public static final String DB_POLYGON = "Polygon";
   public static final String POLYGON = "polygon";
   public static final String NOT_A_VALID_POLYGON = "Given vertices is not a valid polygon";
   public static final String THIRD_OBJCAT = "thirdObjCat";
   
   /**
    * Fixed text; see NOT_A_VALID_POINT and NOT_A_VALID_POLYGON for the other shapes.
    */
   public static final String NOT_A_VALID_RECTANGLE = "Given vertices is not a valid rectangle";
   public static final String VERTEX_PROPETIES = "vertexProperties";
   public static final String EDGE_DIRECTION = "EDGE_DIRECTION";
   /**
    * Values carry a trailing E (inE, outE, bothE), unlike the ASSOCIATION_DIRECTION_ words.
    */
   public static final String EDGE_DIRECTION_IN = "inE";
   public static final String EDGE_DIRECTION_OUT = "outE";
   public static final String EDGE_DIRECTION_BOTH = "bothE";
   
   public static final String VERTEX = "vertex";
   public static final String EDGES = "edges";
   public static final String VERTICES_SOURCE = "verticesSource";
   
   public static final String HAS_PERMISSION = "hasPermission";

   /**
    * Start of the mostly alphabetical block.
    */
   public static final String ACCESS_TYPE = "accessType";
   public static final String ACCESS_TYPES = "accessTypes";
   /**
    * Equals AUTHORIZATION_ENABLED_KEY_PARTIAL followed by accounts.
    */
   public static final String ACCOUNTS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.accounts";
   public static final String ACCOUNTS_TOPIC_KEY = "oculus.service.kafka.accounts.topic";
   public static final String ACCOUNTS_WSO2_SYNC_ENABLED_KEY = "oculus.service.accounts.wso2.sync.enable";
   public static final String ADMIN_USERNAME = "oculus.service.account.admin.username";
   public static final String AEMP_CONNECTIONS = "aempconnections";
   public static final String AEMP_CONNECTION_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.aempconnection";
   public static final String AEMP_CONNECTION_ES_SYNC_ENABLED_KEY = "oculus.service.aempconnection.es.sync.enable";
   public static final String AEMP_CONNECTION_KAFKA_SYNC_ENABLED_KEY = "oculus.service.aempconnection.kafka.sync.enable";
   public static final String AEMP_CONNECTION_RELATIVE_URL_PATH = "/aempconnections/";
   public static final String AEMP_CONNECTION_SUPPORTED_API_FIELDS_KEY = "oculus.service.aempconnection.api.fields.supported";
   public static final String AEMP_CONNECTION_TOPIC_KEY = "oculus.service.kafka.aempconnection.topic";
   /**
    * Field name in camelCase.
    */
   public static final String AEMP_STANDARD = "aempStandard";
   public static final String AFNAME = "afName";
   /**
    * Field name for the value whose units VALID_AMBIENT_AIR_TEMP_UNITS lists.
    */
   public static final String AMBIENT_AIR_TEMPERATURE_FIELD = "ambAirTemp";
   public static final String ASSETS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.assets";
   public static final String ASSETS_ES_SYNC_ENABLED_KEY = "oculus.service.assets.es.sync.enable";
   public static final String ASSETS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.assets.kafka.sync.enable";
   public static final String ASSETS_SUPPORTED_API_FIELDS_KEY = "oculus.service.assets.api.fields.supported";
   public static final String ASSETS_TOPIC_KEY = "oculus.service.kafka.assets.topic";
   public static final String ASSET_OBJECT = "asset";
   public static final String ASSET_UID = "mnf:mdl:sn";
   public static final String ASSOCIATIONS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.associations";
   public static final String ASSOCIATIONS_RELATIVE_URL_PATH = "/associations/";
   public static final String ASSOCIATION_QUERY_PARAMETERS = "type,pmryId,pmryCtgy,scdyId,scdyCtgy,pageIndex,startRange,pageSize,sortBy";
   /**
    * Ends with a dot, so appending an area name gives the per-area setting:
    * oculus.service.authorization.enable. + assets equals ASSETS_AUTHORIZATION_ENABLED_KEY
    * exactly.
    */
   public static final String AUTHORIZATION_ENABLED_KEY_PARTIAL = "oculus.service.authorization.enable.";
   /**
    * HTTP header names are case-insensitive, so a lookup on a case-sensitive map may need the
    * exact casing Authorization.
    */
   public static final String AUTHORIZATION_HEADER = "Authorization";
   public static final String AUTHORIZE_ACCOUNT_TID = "authorizeAccountTId";
   public static final String CAPABILITY_OBJECT = "capability";
   public static final String CAPACITY_FIELD_MISSING = "Capacity field is missing.";
   public static final String CAPACITY_UNIT_FIELD_MISSING = "Capacity Unit field is missing.";
   public static final String CHILDREN = "children";
   public static final String CITY = "city";
   /**
    * Same character as PARSE_QUERY_VALUE_DELIMETER.
    */
   public static final String COMMA_DELIMITER = ",";
   public static final String COMMS_BLOCK_KEY = "comms.k";
   public static final String COMMS_BLOCK_VALUE = "comms.v";
   public static final String COMPANIES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.companies";
   public static final String COMPANIES_TOPIC_KEY = "oculus.service.kafka.companies.topic";
   public static final String COMPANY_TID = "companyTId";
   public static final String COMPANY_TIDS = "companyTIds";
   public static final String COMPANY_UID = "domain";
   public static final String CONTACTS = "contacts";
   public static final String COUNTRY = "country";
   public static final String COUNTRYCODE = "countryCode";
   public static final String COUNTY = "county";
   public static final String CREATE = "Create";
   public static final String CREATED_DATE_FIELD = "crtdDt";
   /**
    * Fixed text with no placeholders.
    */
   public static final String CREATE_ASSOCIATION_ONE_REQUEST_ALLOWED = "Only one association create request allowed";
   public static final String CREATE_PROPERTY_LIST = "createPropertyList";
   public static final String CREATE_SECURITY_SET_VERTEX_PERMISSION_EDGE_PROPERTIES_MAP = "createSecuritySetVertexPermissionEdgePropertiesMap";
   public static final String CREDENTIALS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.credentials";
   public static final String CREDENTIAL_TID = "credentialTId";
   public static final String CREDENTIAL_UID = "username";
   /**
    * Fixed text with no placeholders.
    */
   public static final String CROSS_ACCOUNT_SET_ASSOCIATION_INVALID = "Set from one account cannot be associated to Set with some other account.";
   public static final String CRTD_DT = "crtdDt";
   public static final String CURRENT_DATE_TIME = "currentDateTime";
   public static final String CURRENT_PARENT_CHILD_SET_EDGE_PROPERTY_LIST = "currentParentChildSetEdgePropertyList";
   public static final String DESCR = "descr";
   public static final String DESCRIPTION = "description";
   public static final String DESCR_LANG = "descrLang";
   public static final String DOMAIN = "domain";
   /**
    * Joins block names to member names, as in uId.username.
    */
   public static final String DOT = ".";
   /**
    * Suffix: crtd + Dt gives crtdDt, the value of CRTD_DT.
    */
   public static final String DT = "Dt";
   /**
    * {0} is the duplicated tId.
    */
   public static final String DUPLICATE_TID = "payload contains duplicate tId with [{0}]";
   /**
    * Starts with a dot, so it is appended directly after a prefix.
    */
   public static final String ENABLE_TID_NOTIFICATIONS = ".enable.notifications";
   public static final String END_DT = "endDt";
   /**
    * The startDt counterpart appears further down.
    */
   public static final String END_DT_SHOULD_BE_GREATER_THAN_CURRENT_DATE_TIME = "Field endDt should be greater than current date/time.";
   public static final String ERP_IDS_KEY = "erpIds.k";
   public static final String ERP_IDS_OBJECT = "erpIds";
   public static final String ERP_IDS_VALUE = "erpIds.v";
   public static final String ERROR_PROCESSING_TITAN_RESPONSE = "Error while processing JSON Titan DB response.";
   public static final String EVENT_DATA_BLOCK_KEY = "eventData.k";
   public static final String EVENT_DATA_BLOCK_VALUE = "eventData.v";
   public static final String FAULT = "fault";
   public static final String FEATURE_SUPPORTED_API_FIELDS_KEY = "oculus.service.features.api.fields.supported";
   public static final String FEATURE_TID_NOT_EXIST = "The FEATURE with tId [{0}] does not Exist";
   /**
    * Equals the first unit listed in VALID_ALT_UNITS.
    */
   public static final String FEET_INCHES = "feet-inches";
   public static final String FIELD = "field";
   public static final String FIELDS = "fields";
   /**
    * Counterpart of FIELD_INVALID_WITH_PARAMETER; both take two field names.
    */
   public static final String FIELD_INVALID_WITHOUT_PARAMETER = "Field [{0}] is invalid without the field [{1}]";
   public static final String FIELD_NOT_MATCHED = "The Field [{0}] is not matched for roleTId and payload";
   /**
    * A sentence fragment with no field name, unlike most messages here.
    */
   public static final String FIELD_NOT_SUPPORTED = "not supported.";
   public static final String FILE_TID = "fileTId";
   public static final String FUEL_USED_LAST_24_HOURS_FIELD = "fuelUsedLast24Hrs";
   public static final String FW_BLOCK_KEY = "fw.k";
   public static final String FW_BLOCK_VALUE = "fw.v";
   public static final String HANDHELDOSVERSION = "handheldOsVersion";
   public static final String HANDHELDSN = "handheldSn";
   public static final String HOUR = "hour";
   /**
    * Same character as DESC_DELIMITER.
    */
   public static final String HYPHEN = "-";
   public static final String ICON = "icon";
   public static final String IDENTITY_BLOCK = "identity";
   public static final String IDENTITY_EMAIL_ADDRESS = "identity.emailAdrs";
   /**
    * Holds id, unlike _ID_FIELD (_id).
    */
   public static final String ID_FIELD = "id";
   /**
    * {0} is the kind and {1} the tId.
    */
   public static final String INACTV_OBJECTS_ERROR = "{0} with the tId {1} can not be INACTV or DELETED";
   public static final String INBOUNDREPORT = "inboundReport";
   public static final String INBYTECOUNT = "inByteCnt";
   public static final String INSUFFICIENT_PAYLOAD_FOR_PUT = "Insufficient payload for PUT.";
   /**
    * Same two-argument shape as UNSUPPORTED_ASSOCIATION_PROP.
    */
   public static final String INVALID_ASSOCIATION_PROP = "Invalid association prop [{0}] for type [{1}]";
   public static final String IPADRS = "ipAdrs";
   public static final String JSON_RESPONSE_DETAILS_OBJECT_ARRAY = "details";
   /**
    * {0} is the topic name.
    */
   public static final String KAFKA_TOPIC_CONNECTION_CLOSED = "Message not sent to Kafka topic. Kafka Producer Connection to topic [{0}] is closed.";
   /**
    * Short key name used in the .k paths; VALUE holds the matching v.
    */
   public static final String KEY = "k";
   public static final String LABEL = "label";
   public static final String LICENSES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.licenses";
   public static final String LICENSE_OBJECT = "license";
   public static final String LICENSE_UID = "type";
   public static final String LINKS = "links";
   public static final String LOCREQCOUNT = "locReqCount";
   public static final String LOGGEDRECORD = "loggedRecord";
   public static final String LOGIN_CREDENTIAL_ENTITLEMENTS_OBJECT = "entitlements";
   public static final String MASTER_ROLE = "masterRole";
   /**
    * Same 200 as FIELD_AFDATA_ARRAY_LENGTH and FIELD_ORACLEIDS_ARRAY_LENGTH; each must be changed
    * separately.
    */
   public static final int MAX_ARRAY_SIZE = 200;
   /**
    * MAX_DT with three millisecond digits, matching DATE_PATTERN_WITH_MILLISECONDS.
    */
   public static final String MAX_DT_WITH_MILLISECONDS = "9999-01-01T00:00:00.000Z";
   /**
    * The block list is literal text; see the measurement name constants near the top.
    */
   public static final String MEASUREMENT_FIELD_MANDATORY = "Measurment block cannot be null or blank. It should contain atleast one of these blocks(activeRegenHrs, avgDlyLoadFactor, distance, engineStatus, faultCodesScanned, fuelRemaining, fuelUsed, idleHrs, lastFuelUsed, loadCount, maxDlySpeed, operatingHrs, payloadTotal, powerTakeOffHrs, switchStatus).";
   public static final String MEASURMENTS = "measurements";
   /**
    * Sent and not-sent messages each take the topic as {0}.
    */
   public static final String MESSAGE_NOT_SENT_TO_KAFKA_TOPIC = "Message not sent to Kafka topic [{0}].";
   public static final String MESSAGE_SENT_TO_KAFKA_TOPIC = "Message sent to Kafka topic [{0}].";
   public static final String META_INFO = "metaInfo";
   /**
    * Six query names, with a single sort field in METRICS_GET_ALL_SORTY_BY_FIELDS.
    */
   public static final String METRICS_GET_ALL_QUERY_PARAMETERS = "objTId,dtRange,pageIndex,startRange,pageSize,sortBy";
   public static final String METRICS_GET_ALL_SORTY_BY_FIELDS = "objTId";
   /**
    * {0} is the credential tId.
    */
   public static final String MULTIPLE_ACCOUNT_ASSOCIATIONS_FOUND = "LOGIN CREDENTIALS with tId {0} is associated with more than one Account. Please provide the appropriate accountTId in the request.";
   public static final String NAV_BLOCK_KEY = "nav.k";
   public static final String NAV_BLOCK_VALUE = "nav.v";
   public static final String NET_BLOCK_KEY = "net.k";
   public static final String NET_BLOCK_VALUE = "net.v";
   public static final String NOTES = "notes";
   public static final String OBJECT = "object";
   public static final String OBJECTS = "objects";
   public static final String OBJECTS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.objects";
   public static final String OBJECTS_COLLECTION = "objects";
   public static final String OBJECTS_ES_SYNC_ENABLED_KEY = "oculus.service.objects.es.sync.enable";
   public static final String OBJECTS_ES_SYNC_VALUE = "yes";
   public static final String OBJECTS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.objects.kafka.sync.enable";
   public static final String OBJECTS_SUPPORTED_API_FIELDS_KEY = "oculus.service.objects.api.fields.supported";
   public static final String OBJECTS_TOPIC_KEY = "oculus.service.kafka.objects.topic";
   public static final String OBJECT_ALREADY_EXISTS = "The {0} with value {1} in field [{2}] already exists.";
   /**
    * Same 4009 as ASSOCIATION_ALREADY_EXISTS_STATUS_CODE; the next line shares 4004 with CONFLICT.
    */
   public static final int OBJECT_ALREADY_EXISTS_STATUS_CODE = 4009;
   public static final int OBJECT_DOES_NOT_EXISTS_STATUS_CODE = 4004;
   /**
    * Character limits for keys (256) and values (4096), OBJECT_V_LENGTH being sixteen times
    * OBJECT_K_LENGTH.
    */
   public static final int OBJECT_K_LENGTH = 256;
   public static final String OBJECT_VERTEX_OBJECT_SET_VERTEX_EDGE_PROPERTY_LIST = "objectVertexObjectSetEdgePropertyList";
   public static final String OBJECT_VERTEX_VIRTUAL_SET_VERTEX_EDGE_PROPERTY_LIST = "objectVertexVirtualSetEdgePropertyList";
   public static final int OBJECT_V_LENGTH = 4096;
   public static final String OBJ_CATS = "objCats";
   public static final String OBJ_TID = "objTId";
   public static final String OCRD_DT = "ocrdDt";
   /**
    * Dotted setting names that contain hyphens and version segments.
    */
   public static final String OCULUS_ASSOCIATIONS_V4_1_APS_URL = "oculus.service.associations-v4.1.url";
   public static final String OCULUS_CREDENTIALS_V4_2_APS_URL = "oculus.service.credential-4.2.url";
   public static final String OCULUS_TOKEN_V4_2_APS_URL = "oculus.service.token-v4.2.url";
   public static final String OUTBYTECOUNT = "outByteCnt";
   public static final String PAGE_INDEX = "pageIndex";
   /**
    * Uppercase, unlike PAGE_SIZE and PAGE_INDEX.
    */
   public static final String PAGE_LIMIT = "PAGE_LIMIT";
   public static final String PAGE_SIZE = "pageSize";
   public static final String PARENT = "parent";
   public static final String PARENT_VERTEX_CHILD_VERTEX_EDGE_PROPERTY_LIST = "parentVertexChildVertexEdgePropertyList";
   /**
    * Comma delimiter. String.split drops trailing empty strings, so "a,b,".split(",") gives two
    * entries while "a,,b" gives three, one of them empty.
    */
   public static final String PARSE_QUERY_VALUE_DELIMETER = ",";
   public static final String PASSWORD = "password";
   public static final String PERMISSION = "permission";
   public static final String PERMISSIONS = "permissions";
   public static final String PERMISSIONS_META_INFO = "permissionsMetaInfo";
   public static final String PERMISSIONS_OBJECT = "permissions";
   /**
    * The two messages point to each other: one names PUT, the other POST.
    */
   public static final String PERMISSION_ALREADY_EXIST = "Permission already exist for the given Person and Set. Kindly use PUT method to update the permissions.";
   public static final String PERMISSION_DOES_NOT_EXIST = "Permission does not exist for the given Person and Set. Kindly use POST method to create the permissions.";
   public static final String PERMISSION_OBJ_CAT = "permissionObjCat";
   public static final String PERMISSION_VERTEX_PROPERTIES_MAP = "permissionVertexPropertiesMap";
   public static final String PERMISSION_VERTEX_VIRTUAL_SET_EDGE_PROPERTIES_MAP = "permissionVertexVirtualSetEdgePropertiesMap";
   public static final String PERSONS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.persons";
   public static final String PERSONS_KAFKA_SYNC = "oculus.service.persons.kafka.sync.enable";
   public static final String PERSONS_RELATIVE_URL_PATH = "/persons/";
   public static final String PLACES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.places";
   public static final String PLACES_ES_SYNC = "oculus.service.places.es.sync.enable";
   /**
    * Holds the same setting name as PLACES_ES_SYNC.
    */
   public static final String PLACES_ES_SYNC_ENABLED_KEY = "oculus.service.places.es.sync.enable";
   public static final String PLACES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.places.kafka.sync.enable";
   public static final String PLACES_RELATIVE_URL_PATH = "/places/";
   public static final String PLACES_SUPPORTED_API_FIELDS_KEY = "oculus.service.places.api.fields.supported";
   public static final String PLACES_TOPIC_KEY = "oculus.service.kafka.places.topic";
   public static final String PLACETYPES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.placetypes";
   public static final String PLACETYPES_ES_SYNC_ENABLED_KEY = "oculus.service.placetypes.es.sync.enable";
   public static final String PLACETYPES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.placetypes.kafka.sync.enable";
   public static final String PLACETYPES_OBJECT = "placetypes";
   public static final String PLACETYPES_RELATIVE_URL_PATH = "/placetypes/";
   public static final String PLACETYPES_SUPPORTED_API_FIELDS_KEY = "oculus.service.placetypes.api.fields.supported";
   public static final String PLACETYPES_TOPIC_KEY = "oculus.service.kafka.placetypes.topic";
   /**
    * Nine query names and five sort names.
    */
   public static final String PLACE_QUERY_PARAMETERS = "tIds,name,descr,type,lifeState,pageIndex,startRange,pageSize,sortBy";
   public static final String PLACE_SORT_BY_FIELDS = "tId,name,type,descr,lifeState";
   /**
    * PMRY and SCDY hold full uppercase words, while the PMRY_ and SCDY_ field names are short
    * camelCase.
    */
   public static final String PMRY = "PRIMARY";
   public static final String PMRYASSOCTYPE = "pmryAssocType";
   public static final String PMRY_NESTED_PROPERTIES = "pmryNestedProperties";
   public static final String PMRY_OBJ = "pmryObj";
   public static final String PMRY_OBJCAT = "pmryObjCat";
   public static final String PMRY_PROPERTIES = "pmryProperties";
   public static final String PMRY_TID = "pmryTId";
   public static final String POSTALCODE = "postalCode";
   public static final String PROFILES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.profiles";
   public static final String PROFILES_ES_SYNC_ENABLED_KEY = "oculus.service.profiles.es.sync.enable";
   public static final String PROFILES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.profiles.kafka.sync.enable";
   public static final String PROFILES_RELATIVE_URL_PATH = "/profiles/";
   public static final String PROFILES_SUPPORTED_API_FIELDS_KEY = "oculus.service.profiles.api.fields.supported";
   public static final String PROP = "prop";
   /**
    * Absolute filesystem path, so it resolves from the file system rather than from the classpath.
    */
   public static final String PROPERTIES_URL = "/usr/local/etc/oculus-services.properties";
   public static final String PROPERTY_ARRAY = "propertyArray";
   public static final String PROPERTY_LIST = "propertyList";
   public static final String QUANTITY = "quantity";
   public static final String QUERY_PARAM_DT = "dt";
   public static final String RECVD_DT = "recvdDt";
   public static final String REFERENCE_ID = "ReferenceId";
   public static final String REL = "rel";
   public static final String RELATION_OWNED_BY = "ownedBy";
   public static final String RELATION_SELF = "self";
   public static final String RESET_DATE = "rstDt";
   public static final String ROLES_SUPPORTED_API_FIELDS_KEY = "oculus.service.roles.api.fields.supported";
   public static final String SCDY = "SECONDARY";
   public static final String SCDYASSOCTYPE = "scdyAssocType";
   public static final String SCDY_NESTED_PROPERTIES = "scdyNestedProperties";
   public static final String SCDY_OBJ = "scdyObj";
   public static final String SCDY_OBJCAT = "scdyObjCat";
   public static final String SCDY_PROPERTIES = "scdyProperties";
   public static final String SCDY_TID = "scdyTId";
   public static final String SCDY_TID_SET = "scdyTIdSet";
   public static final String SCDY_VERTEX_JSON_ARRAY = "scdyVertexJSONArray";
   public static final String SECURITY_SET_OBJECT = "securitySet";
   public static final String SECURITY_SET_VERTEX_PERMISSION_EDGE_PROPERTIES_MAP = "securitySetVertexPermissionEdgePropertiesMap";
   public static final String SENSORS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.sensors";
   public static final String SENSORS_ES_SYNC_ENABLED_KEY = "oculus.service.sensors.es.sync.enable";
   public static final String SENSORS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.sensors.kafka.sync.enable";
   public static final String SENSORS_PROFILES_GET_QUERY_PARAMETERS = "tIds,pageIndex,startRange,pageSize,sortBy";
   public static final String SENSORS_SUPPORTED_API_FIELDS_KEY = "oculus.service.sensors.api.fields.supported";
   public static final String SENSORS_TOPIC_KEY = "oculus.service.kafka.sensors.topic";
   public static final String SETS_ASSOCIATION_LIST = "setsAssociationList";
   public static final String SETS_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.sets";
   public static final String SETS_ES_SYNC_ENABLED_KEY = "oculus.service.sets.es.sync.enable";
   public static final String SETS_KAFKA_SYNC = "oculus.service.sets.kafka.sync.enable";
   /**
    * Holds the same setting name as SETS_KAFKA_SYNC.
    */
   public static final String SETS_KAFKA_SYNC_ENABLED_KEY = "oculus.service.sets.kafka.sync.enable";
   public static final String SETS_LIST = "setsList";
   public static final String SETS_PERMISSIONS_LIST = "setsPermissionsList";
   public static final String SETS_SUPPORTED_API_FIELDS_KEY = "oculus.service.sets.api.fields.supported";
   public static final String SETS_TOPIC_KEY = "oculus.service.kafka.sets.topic";
   /**
    * Uppercase type word that INVALID_OBJ_TYPE_PARENT_CHILD_ASSOCIATION mentions in its text.
    */
   public static final String SETS_TYPE_ORG = "ORG";
   /**
    * {0} is the child SET tId and {1} the parent SET tId.
    */
   public static final String SET_ALREADY_ASSIGNED_TO_SET = "The SET with tId [{0}] is already associated to the parent SET with tId [{1}].";
   public static final String SET_OBJECT = "set";
   public static final String SET_TID = "setTId";
   public static final String SET_TIDS = "setTIds";
   public static final String SET_VIRTUAL_SET_EDGE_PROPERTY_LIST = "setVirtualSetEdgePropertyList";
   public static final String SEVERITY = "severity";
   public static final String SKIP_VALUE = "skipValue";
   /**
    * See the note on the relative paths about doubled slashes.
    */
   public static final String SLASH = "/";
   public static final String SPEED_FIELD = "speed";
   public static final String START_DT = "startDt";
   /**
    * The endDt counterpart appears earlier.
    */
   public static final String START_DT_SHOULD_BE_GREATER_THAN_CURRENT_DATE_TIME = "Field startDt should be greater than current date/time.";
   public static final String START_DT_SHOULD_BE_LESSER_THAN_END_DT = "Field startDt should be less than endDt.";
   public static final String START_RANGE = "startRange";
   public static final String STREET = "street";
   public static final String SUMMARY = "summary";
   public static final String SWITCH_STATE = "switchState";
   public static final String TARGET_PARENT_CHILD_SET_EDGE_PROPERTY_LIST = "targetParentChildSetEdgePropertyList";
   public static final String TEMPLATES_ATTRIBUTES_SUPPORTED_API_FIELDS_KEY = "oculus.service.attribute.templates.api.fields.supported";
   public static final String TEMPLATES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.templates";
   public static final String TEMPLATES_ES_SYNC_ENABLED_KEY = "oculus.service.templates.es.sync.enable";
   public static final String TEMPLATES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.templates.kafka.sync.enable";
   public static final String TEMPLATES_OBJECTS_SUPPORTED_API_FIELDS_KEY = "oculus.service.object.templates.api.fields.supported";
   public static final String TEMPLATES_RELATIVE_URL_PATH = "/templates/";
   public static final String TEMPLATES_TOPIC_KEY = "oculus.service.kafka.templates.topic";
   public static final String TENANT_ADMIN_URL = "tpaas.identity.tenant.admin.url";
   /**
    * Sort order words incr and decr, unlike the + and - of ASC_DELIMITER and DESC_DELIMITER.
    */
   public static final String TITAN_SORT_BY_ASC = "incr";
   public static final String TITAN_SORT_BY_DESC = "decr";
   public static final String TOKEN_REQUEST_CLIENT_ID_SECRET_APP = "The request should either contain clientId and clientSecret or appName.";
   public static final String TO_MANAGE_ACCOUNT_OBJECT = "toManageAccount";
   public static final String UID = "uId";
   /**
    * {0} is the file name.
    */
   public static final String UNABLE_TO_LOAD_PROPERTIES = "Unable to load [{0}]";
   public static final String UNDERSCORE_DELIMITER = "_";
   public static final String UNSUPPORTED_ASSOCIATION_PROP = "Unsupported prop [{0}] for type [{1}]";
   public static final String UPDATE = "Update";
   /**
    * {0} is the kind and {1} the lifeState.
    */
   public static final String UPDATE_NOT_ALLOWED_FOR_INACTV_LIFESTATE = "Update not allowed for {0} with lifeState [{1}].";
   public static final String UPDATE_PROPERTY_LIST = "updatePropertyList";
   public static final String UPDATE_SECURITY_SET_VERTEX_PERMISSION_EDGE_PROPERTIES_MAP = "updateSecuritySetVertexPermissionEdgePropertiesMap";
   public static final String UPTD_DT = "uptdDt";
   /**
    * Short value name paired with KEY.
    */
   public static final String VALUE = "v";
   public static final String VALUES = "values";
   public static final String VEHICLES_AUTHORIZATION_ENABLED_KEY = "oculus.service.authorization.enable.vehicles";
   public static final String VEHICLES_ES_SYNC_ENABLED_KEY = "oculus.service.vehicles.es.sync.enable";
   public static final String VEHICLES_KAFKA_SYNC_ENABLED_KEY = "oculus.service.vehicles.kafka.sync.enable";
   public static final String VEHICLES_RELATIVE_URL_PATH = "/vehicles/";
   public static final String VEHICLES_SUPPORTED_API_FIELDS_KEY = "oculus.service.vehicles.api.fields.supported";
   public static final String VEHICLES_TOPIC_KEY = "oculus.service.kafka.vehicles.topic";
   public static final String VERTICES_EDGES_META_INFO = "verticesEdgesMetaInfo";
   public static final String VERTICES_POINT = "verticesPoint";
   public static final String VERTICES_POLYGON = "verticesPolygon";
   public static final String VIOLATED = "violated";
   public static final String VIOLATION_ERROR = "violationError";
   public static final String VIRTUAL_SET = "virtualSet";
   public static final String VIRTUAL_SET_CREATE_PROPERTY_LIST = "virtualSetCreatePropertyList";
   public static final String VIRTUAL_SET_PERMISSIONS_EDGE_PROPERTIES_MAP = "virtualSetPermissionsEdgePropertiesMap";
   public static final String VIRTUAL_SET_UPDATE_PROPERTY_LIST = "virtualSetUpdatePropertyList";
   public static final String VIRTUAL_SET_VERTEX_PROPERTY_LIST = "virtualSetVertexPropertyList";
   public static final String V_NESTED_PROPERTIES = "vNestedProperties";
   public static final String V_PROPERTIES = "vProperties";
   /**
    * Lowercase header name; HTTP header names match without regard to case.
    */
   public static final String X_JWT_ASSERTION_HEADER = "x-jwt-assertion";
   /**
    * Referenced by SETS_GET_FIELDS near the top, which works because this is a compile-time
    * constant.
    */
   public static final String _ID_FIELD = "_id";
   /**
    * Declared as CharSequence, so it can go straight into String.replace(CharSequence,
    * CharSequence), while String.split needs a String and requires toString(). PLUS_ESCAPED holds
    * backslash plus, the regex for a literal plus; an unescaped + is a quantifier and fails to
    * compile as a pattern on its own.
    */
   public static final CharSequence PLUS = "+";
   public static final CharSequence PLUS_ESCAPED = "\\+";
   
}
