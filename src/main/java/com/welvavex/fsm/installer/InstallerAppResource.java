/*
 * Central table of constants shared across the installer code: integer codes, string keys, display
 * labels, file names and database settings, with no methods or state of its own. The string keys
 * mostly come in families. An `INTENT_*` event name is often paired with one or more `*_VALUE` or
 * `EXTRA_*` keys that name the data carried with it, and a `*_RECEIVED_FROM_LMU` event is usually
 * matched by a `*_VALUE` key. Every field is a `static final` primitive or String initialised with
 * a literal, so Java inlines it into each class that reads it. Changing a value therefore takes
 * effect only in classes that are recompiled.
 */
package com.welvavex.fsm.installer;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance carries no
 * state; members are meant to be reached statically.
 */
public class InstallerAppResource {

    /**
     * These small integer codes are not unique across the class. POST_INSTALLATION and GET_DEVICE
     * are both 2, and PRE_INSTALLATION and REQUEST_ENABLE_BT are both 1. Two constants with the
     * same value cannot both be case labels in one switch, and a handler given only the number
     * cannot tell them apart.
     */
    public static final int PRE_INSTALLATION = 1;
    public static final int POST_INSTALLATION = 2;
    public static final int GET_DEVICE = 2;
    /**
     * SENSOR_REBOOT has the same value 3 as PRE_INSTALLATION_HISTORY, and ALERT_ACTION has the
     * same value 4 as POST_INSTALLATION_HISTORY. Any code that dispatches on these codes must keep
     * each colliding pair in separate contexts.
     */
    public static final int SENSOR_REBOOT = 3;
    public static final int ALERT_ACTION = 4;
    public static final int PRE_INSTALLATION_HISTORY = 3;
    public static final int POST_INSTALLATION_HISTORY = 4;
    /**
     * POST_INSTALLATION_SIGNATURE (5) and GET_TEMPLATES (6) are the only codes in this group with
     * no duplicate in the class.
     */
    public static final int POST_INSTALLATION_SIGNATURE = 5;
    public static final int GET_TEMPLATES = 6;
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * These action strings carry the full package-style prefix, while those from
     * ACTION_SENSOR_LOST_CONNECTION onward are bare words equal to the constant's own name.
     * Matching compares the string value, so the two styles never collide with each other.
     */
    public static final String ACTION_CONNECT = "com.welvavex.fsm.installer.services.action.connect";
    public static final String ACTION_PAIR = "com.welvavex.fsm.installer.services.action.pair";
    public static final String ACTION_DISCONNECT = "com.welvavex.fsm.installer.services.action.disconnect";
    public static final String ACTION_UNPAIR = "com.welvavex.fsm.installer.services.action.unpair";
    public static final String ACTION_UNPAIR_ALL = "com.welvavex.fsm.installer.services.action.unpair_all";
    public static final String ACTION_SENSOR_LOST_CONNECTION = "ACTION_SENSOR_LOST_CONNECTION";
    public static final String ACTION_SENSOR_CONNECTION_FAILED = "ACTION_SENSOR_CONNECTION_FAILED";
    public static final String ACTION_BACK_SN_SCAN = "ACTION_BACK_SN_SCAN";
    public static final String ACTION_FINISH = "ACTION_FINISH";
    /**
     * The log types are human-readable labels, some with spaces such as "Business Rule". The log
     * levels just below are upper-case words, so the two sets cannot be mistaken for one another.
     */
    public static final String LOG_TYPE_INFO = "Info";
    public static final String LOG_TYPE_EXCEPTION = "Exception";
    public static final String LOG_TYPE_BUSINESS_RULE = "Business Rule";
    public static final String LOG_TYPE_OCULUS_API = "Oculus API";
    public static final String LOG_TYPE_SENSOR_API = "Sensor API";
    public static final String LOG_LEVEL_ERROR = "ERROR";
    public static final String LOG_LEVEL_INFO = "INFO";
    public static final String LOG_LEVEL_DEBUG = "DEBUG";
    /**
     * The three template titles line up by name prefix with the three asset file names below:
     * ACKNOWLEDGEMENT_ goes to "SignatureTemplate.json", PRE_INSPECTION_ to
     * "PreInspectionTemplate.json", and POST_INSPECTION_ to "PostInspectionTemplate.json". The
     * title strings are not the file names, so a lookup needs the matching pair.
     */
    public static final String ACKNOWLEDGEMENT_TEMPLATE = "Acknowledgement Of Service";
    public static final String PRE_INSPECTION_TEMPLATE = "Pre Installation";
    public static final String POST_INSPECTION_TEMPLATE = "Post Installation Vehicle Inspection";
    public static final String ACKNOWLEDGEMENT_TEMPLATE_ASSET = "SignatureTemplate.json";
    public static final String PRE_INSPECTION_TEMPLATE_ASSET = "PreInspectionTemplate.json";
    public static final String POST_INSPECTION_TEMPLATE_ASSET = "PostInspectionTemplate.json";
    /**
     * Each of these four values is identical to its constant's name. Code can compare against
     * either the constant or the literal and get the same result.
     */
    public static final String BUS = "BUS";
    public static final String GPS = "GPS";
    public static final String JPOD2 = "JPOD2";
    public static final String VPOD2 = "VPOD2";
    /**
     * These are generic payload keys; their names say nothing about what is stored under them.
     */
    public static final String EXTRA_PARAM1 = "com.welvavex.fsm.installer.services.extra.PARAM1";
    public static final String EXTRA_PARAM2 = "com.welvavex.fsm.installer.services.extra.PARAM2";
    /**
     * These extras use the shorter "com.welvavex.fsm.installer.extra." prefix, unlike EXTRA_PARAM1
     * and EXTRA_PARAM2, which sit under "services.extra.".
     */
    public static final String EXTRA_CHANGE_VIN = "com.welvavex.fsm.installer.extra.change.vin";
    public static final String EXTRA_CHANGE_ODOMETER = "com.welvavex.fsm.installer.extra.change.odo";
    public static final String EXTRA_CONFIRM_ODOMETER = "com.welvavex.fsm.installer.extra.confirm.odo";
    public static final String EXTRA_CHANGE_ENGINE_HOURS = "com.welvavex.fsm.installer.extra.change.eh";
    /**
     * This key sits beside INTENT_ODO_METHODS_SET_BY_INDEX further down and carries the chosen
     * index.
     */
    public static final String EXTRA_ODO_METHODS_SET_BY_INDEX_VALUE = "com.welvavex.fsm.installer.odo_method_set_index";
    /**
     * Each event name here is followed by a value key formed by appending ".value" to it. For
     * example, "com.welvavex.fsm.installer.sn" is paired with
     * "com.welvavex.fsm.installer.sn.value". The IMEI, cell and VIN entries follow the same
     * pairing.
     */
    public static final String INTENT_SN_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.sn";
    public static final String INTENT_SN_VALUE = "com.welvavex.fsm.installer.sn.value";
    public static final String INTENT_IMEI_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.imei";
    public static final String INTENT_IMEI_VALUE = "com.welvavex.fsm.installer.imei.value";
    public static final String INTENT_CELL_STATUS_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.cell";
    public static final String INTENT_CELL_STATUS_VALUE = "com.welvavex.fsm.installer.cell.status.value";
    public static final String INTENT_VIN_RESPONSE_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.vin";
    /**
     * This request key ends in "vin_read_request", so it differs from the VIN response key
     * "…installer.vin" and cannot be confused with it.
     */
    public static final String INTENT_BUSVIN_READ_REQUEST = "com.welvavex.fsm.installer.vin_read_request";
    public static final String INTENT_VIN_STATUS_VALUE = "com.welvavex.fsm.installer.vin.status.value";
    /**
     * ACK and NACK arrive as separate event names. INTENT_ACK_FUNC_GROUP, INTENT_ACK_FUNC_CODE and
     * INTENT_ACK_VALUE further down hold the accompanying fields.
     */
    public static final String INTENT_ACK_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.ack";
    public static final String INTENT_NACK_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.nack";
    /**
     * These four connection keys use CamelCase suffixes, unlike the lower-case neighbours.
     * Matching is case-sensitive, so the exact spelling matters.
     */
    public static final String INTENT_LMU_RECONNECT_REQUEST = "com.welvavex.fsm.installer.LmuReconnectRequest";
    public static final String INTENT_LMU_DISCONNECTED = "com.welvavex.fsm.installer.LmuDisconnected";
    public static final String INTENT_LMU_CONNECTFAILED = "com.welvavex.fsm.installer.LmuConnectFailed";
    public static final String INTENT_LMU_CONNECTED = "com.welvavex.fsm.installer.LmuConnected";
    public static final String INTENT_REBOOT_LMU_REQUEST_RECEIVED = "com.welvavex.fsm.installer.reboot";
    /**
     * The cell status, RSSI and plain cell value each have their own key, so all three can be
     * carried side by side.
     */
    public static final String INTENT_CELL_RSSI_VALUE = "com.welvavex.fsm.installer.cell.rssi.value";
    public static final String INTENT_CELL_VALUE = "com.welvavex.fsm.installer.cell.value";
    public static final String INTENT_GPS_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.gps";
    public static final String INTENT_VERSION_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.version";
    public static final String INTENT_ACK_FUNC_GROUP = "com.welvavex.fsm.installer.function.group";
    public static final String INTENT_ACK_FUNC_CODE = "com.welvavex.fsm.installer.function.code";
    public static final String INTENT_ACK_VALUE = "com.welvavex.fsm.installer.ack.value";
    public static final String INTENT_GPS_VALUE = "com.welvavex.fsm.installer.gps.value";
    public static final String INTENT_VD_ODOMETER_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.vd_odometer";
    /**
     * The two reset keys differ only after "vd_master_reset_". INTENT_VD_MASTER_RESET holds the
     * "AllExceptVIN" string, while the `_ALL` constant holds "All".
     */
    public static final String INTENT_VD_MASTER_RESET_ALL = "com.welvavex.fsm.installer.vd_master_reset_All";
    public static final String INTENT_VD_MASTER_RESET = "com.welvavex.fsm.installer.vd_master_reset_AllExceptVIN";
    public static final String INTENT_VERSION_VALUE = "com.welvavex.fsm.installer.version.value";
    /**
     * The latitude, longitude, fix-status and satellite-count keys all sit under the "gps." prefix
     * used by INTENT_GPS_VALUE. They are distinct keys, so each field travels separately.
     */
    public static final String INTENT_GPS_LATITUDE_VALUE = "com.welvavex.fsm.installer.gps.latitude_value";
    public static final String INTENT_GPS_LONGITUDE_VALUE = "com.welvavex.fsm.installer.gps.longitude_value";
    public static final String INTENT_GPS_FIXSTATUS_VALUE = "com.welvavex.fsm.installer.gps.fixstatus_value";
    public static final String INTENT_GPS_SATELLITES_VALUE = "com.welvavex.fsm.installer.gps.satellites_value";
    public static final String INTENT_FUEL_VALUE = "com.welvavex.fsm.installer.fuel.value";
    public static final String INTENT_VD_PARAMS_EH_VALUE = "com.welvavex.fsm.installer.eh.value";
    /**
     * Engine hours have two keys, a plain value and a derived one, and both can be sent together.
     */
    public static final String INTENT_VD_PARAMS_EH_DERIVED_VALUE = "com.welvavex.fsm.installer.eh_derived.value";
    public static final String INTENT_VD_PARAMS_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.vd_params";
    public static final String INTENT_VD_PARAMS_VALUE = "com.welvavex.fsm.installer.vd_params.value";
    /**
     * Ignition, engine and RPM keys extend "vd_params." with a field name. The three odometer keys
     * add a source segment (bus, gps or speed) before "odometer_value".
     */
    public static final String INTENT_VD_PARAMS_IGNITION_VALUE = "com.welvavex.fsm.installer.vd_params.ignition_value";
    public static final String INTENT_VD_PARAMS_ENGINE_VALUE = "com.welvavex.fsm.installer.vd_params.engine_value";
    public static final String INTENT_VD_PARAMS_RPM_VALUE = "com.welvavex.fsm.installer.vd_params.rpm_value";
    public static final String INTENT_VD_PARAMS_BUS_ODOMETER_VALUE = "com.welvavex.fsm.installer.vd_params.bus.odometer_value";
    public static final String INTENT_VD_PARAMS_GPS_ODOMETER_VALUE = "com.welvavex.fsm.installer.vd_params.gps.odometer_value";
    public static final String INTENT_VD_PARAMS_SPEED_ODOMETER_VALUE = "com.welvavex.fsm.installer.vd_params.speed.odometer_value";
    /**
     * This key and the status key below use hyphens ("per-configure", "per-status"), while the
     * peripheral test keys use underscores.
     */
    public static final String INTENT_PER_CONFIGURE_PORT = "com.welvavex.fsm.installer.per-configure";
    public static final String INTENT_PER_STATUS_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.per-status";
    public static final String INTENT_PERI_TEST_CONN = "com.welvavex.fsm.installer.peripheral_testConn";
    public static final String INTENT_PERI_TEST_LED = "com.welvavex.fsm.installer.peripheral_testLED";
    public static final String INTENT_PERI_TEST_BUZZER = "com.welvavex.fsm.installer.peripheral_testBuzzer";
    /**
     * INTENT_PERI_CONN_UPDATE holds a "peripheral_test_update" string, and EXTRA_PERI_CONN_RESULTS
     * further down is its likely payload key.
     */
    public static final String INTENT_PERI_CONN_UPDATE = "com.welvavex.fsm.installer.peripheral_test_update";
    public static final String INTENT_PERI_SET_TYPE = "com.welvavex.fsm.installer.peripheral_set";
    /**
     * The satellite-modem update key is the status key with ".update" appended, so the two stay
     * distinct.
     */
    public static final String INTENT_PERI_SAT_MODEM_NW_STATUS = "com.welvavex.fsm.installer.peripheral_satModem.nwStatus";
    public static final String INTENT_PERI_SAT_MODEM_NW_STATUS_UPDATE = "com.welvavex.fsm.installer.peripheral_satModem.nwStatus.update";

    public static final String INTENT_GET_VERSION = "com.welvavex.fsm.installer.sensor_version";
    /**
     * Start and stop are two different keys rather than one key with a flag.
     */
    public static final String INTENT_PTO_TEST_START = "com.welvavex.fsm.installer.start.ptotest";
    public static final String INTENT_PTO_TEST_STOP = "com.welvavex.fsm.installer.stop.ptotest";

    //PTO Switch Status
    public static final String INTENT_SWITCH_STATUS_VALUE = "com.welvavex.fsm.installer.pto-switch.value";
    /**
     * This status event is paired with INTENT_SWITCH_STATUS_VALUE above, although their string
     * prefixes differ ("pto-switch" versus "switch-status").
     */
    public static final String INTENT_SWITCH_STATUS_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.switch-status";

    //ELD Status
    public static final String INTENT_SET_ELD_STREAMING = "com.welvavex.fsm.installer.eldstreaming.configure";

    //Feature enabling/disabling
    public static final String INTENT_FEATURE_ENABLE = "com.welvavex.fsm.installer.feature_enable";
    /**
     * Enable, disable and request are separate event keys. The EXTRA_FEATURE_* keys further down
     * carry the API, type, response and ECU mode setting.
     */
    public static final String INTENT_FEATURE_DISABLE = "com.welvavex.fsm.installer.feature_disable";
    public static final String INTENT_FEATURE_REQUEST = "com.welvavex.fsm.installer.feature_request";
    public static final String INTENT_FEATURE_RESPONSE = "com.welvavex.fsm.installer.feature_request_response";
    public static final String INTENT_FEATURE_ECUMODE_GET = "com.welvavex.fsm.installer.feature_ecumode_get";
    public static final String INTENT_FEATURE_ECUMODE_SET = "com.welvavex.fsm.installer.feature_ecumode_set";
    //VD Service get/set params
    public static final String INTENT_VD_STATIC_VALUE = "com.welvavex.fsm.installer.vd_static.value";
    /**
     * This static-parameter event comes with three value keys for bus type, odometer source and
     * engine-hours source. The EXTRA_VD_STATIC_* keys near the end add protocol, bus VIN and
     * method fields under the same "vd_static." prefix.
     */
    public static final String INTENT_VD_STATIC_RECEIVED_FROM_LMU = "com.welvavex.fsm.installer.vd_static";
    public static final String INTENT_VD_STATIC_BUSTYPE = "com.welvavex.fsm.installer.vd_static.bustype";
    public static final String INTENT_VD_STATIC_ODOSRC = "com.welvavex.fsm.installer.vd_static.odosrc";
    public static final String INTENT_VD_STATIC_EHSRC = "com.welvavex.fsm.installer.vd_static.ehsrc";

    /**
     * Update, set and read use three different strings. The EXTRA_VSP_PARAMS_* keys at the end
     * name the engine size, fuel type, fuel factor, turbo and crank mode fields.
     */
    public static final String INTENT_VSP_PARAMS_UPDATE = "com.welvavex.fsm.installer.vsp_params_update";
    public static final String INTENT_VSP_PARAMS_SET = "com.welvavex.fsm.installer.vsp_params";
    public static final String INTENT_VSP_PARAMS_READ = "com.welvavex.fsm.installer.vsp_params_read";

    /**
     * Of the four odometer-method keys, only INTENT_ODO_METHODS_GET uses the word "broadcast" in
     * its value.
     */
    public static final String INTENT_ODO_METHODS_UPDATE_LIST = "com.welvavex.fsm.installer.odo_method_list";
    public static final String INTENT_ODO_METHODS_SEL_START = "com.welvavex.fsm.installer.odo_method_start_sel";
    public static final String INTENT_ODO_METHODS_SET_BY_INDEX = "com.welvavex.fsm.installer.odo_method_set";
    public static final String INTENT_ODO_METHODS_GET = "com.welvavex.fsm.installer.odo_method_broadcast";

    public static final String EXTRA_PERI_CONN_RESULTS = "com.welvavex.fsm.installer.peripheral_test_results";
    public static final String EXTRA_PERI_TEST_CONN_DATA = "com.welvavex.fsm.installer.peripheral_test_results_version";
    /**
     * This key pairs with INTENT_PERI_SET_TYPE, and both share the "peripheral_set" stem.
     */
    public static final String EXTRA_PERI_TYPE = "com.welvavex.fsm.installer.peripheral_set_type";
    public static final String EXTRA_PERI_TEST_NW_STATUS = "com.welvavex.fsm.installer.peripheral_nw_status";

    /**
     * These request codes reuse 1 and 2, the same numbers as PRE_INSTALLATION and
     * POST_INSTALLATION. The two string keys below use the short "iodef_" prefix instead of the
     * package prefix.
     */
    public static final int INPUT_DEFINITION_ADD_CODE = 1;
    public static final int INPUT_DEFINITION_EDIT_CODE = 2;
    public static final String INPUT_DEFINIION_NEW_EDIT = "iodef_new_edit";
    public static final String INPUT_DEFINIION_MODIFIED = "iodef_modified";
    /**
     * Each primary file name has a backup with the same base name and a ".bak" extension. The
     * names carry no directory, so the storage location is set wherever they are used.
     */
    public static final String HISTORY_INSTALL_FILE = "history.ser";
    public static final String PENDING_INSTALL_FILE = "pendingInstall.ser";
    public static final String HISTORY_INSTALL_BACKUP_FILE = "history.bak";
    public static final String PENDING_INSTALL_BACKUP_FILE = "pendingInstall.bak";



    /**
     * Unlike the other INTENT_ keys, this value lies outside the com.welvavex namespace and reads
     * as another application's package-style identifier.
     */
    public static final String INTENT_FOXIT_PDF_VIEWER = "com.foxit.mobile.pdf.lite";
    /**
     * These PTO result labels are short upper-case words. "NA" here differs from the NA constant
     * below, which holds "Not Available".
     */
    public static final String PTO_STATUS_FAIL = "FAIL";
    public static final String PTO_STATUS_SKIP = "SKIP";
    public static final String PTO_STATUS_PASS = "PASS";
    public static final String PTO_STATUS_NA = "NA";

    /**
     * A fixed count of 4. Any loop or array sized by it stays at four entries unless this value
     * changes.
     */
    public static final int SW_COUNT = 4;

    /**
     * The database file name, version and three column keys are grouped together. The version is a
     * plain integer starting at 1.
     */
    public static  final String MAKE_DB_NAME = "Make.db";
    public static final int MAKE_DB_VER = 1;
    public static final String MAKE_KEY_UID = "UID";
    public static final String MAKE_KEY_NAME = "Name";
    public static final String MAKE_KEY_CODE = "Code";
    /**
     * DERIVED and DELIVERED are spelled alike but are distinct strings, so they do not match each
     * other.
     */
    public static final String DERIVED = "DERIVED";
    public static final String DELIVERED = "DELIVERED";

    public static final String SPEED = "SPEED";
    /**
     * The name WIRED and the value "CHARGE_SIGNAL" differ, and matching uses the value.
     */
    public static final String WIRED = "CHARGE_SIGNAL";

    /**
     * The JPOD and VPOD bus-type keys differ only in the "jpod"/"vpod" segment.
     */
    public static final String INTENT_SET_JPOD_BUS_TYPE = "com.welvavex.fsm.installer.jpod.bus";
    public static final String INTENT_SET_VPOD_BUS_TYPE = "com.welvavex.fsm.installer.vpod.bus";

    public static final String NA = "Not Available";
    public static final String INITIATED = "INITIATED";

    /**
     * These peripheral choices are separate keys, one per option, including an explicit "off" key.
     */
    public static final String EXTRA_PER_SAT_MODEM = "com.welvavex.fsm.installer.per.satmodem";
    public static final String EXTRA_PER_TDI150 = "com.welvavex.fsm.installer.per.tdi150";
    public static final String EXTRA_PER_TDI600 = "com.welvavex.fsm.installer.per.tdi600";
    public static final String EXTRA_PER_TDI100 = "com.welvavex.fsm.installer.per.tdi100";
    public static final String EXTRA_PER_OFF = "com.welvavex.fsm.installer.per.off";

    public static final String EXTRA_VD_STATIC_PROTO = "com.welvavex.fsm.installer.vd_static.protocol";
    public static final String EXTRA_VD_STATIC_BUSVIN = "com.welvavex.fsm.installer.vd_static.busVIN";
    public static final String EXTRA_VD_STATIC_ODO_METHOD = "com.welvavex.fsm.installer.vd_static.odoMethod";
    public static final String EXTRA_VD_STATIC_EH_METHOD = "com.welvavex.fsm.installer.vd_static.ehMethod";

    public static final String EXTRA_FEATURE_API = "com.welvavex.fsm.installer.feature_api";
    public static final String EXTRA_FEATURE_TYPE = "com.welvavex.fsm.installer.feature_type";
    public static final String EXTRA_FEATURE_RESPONSE = "com.welvavex.fsm.installer.feature_response";
    public static final String EXTRA_FEATURE_ECUMODE_SETTING = "com.welvavex.fsm.installer.feature_ecumode_setting";

    /**
     * Status, ignition, odometer, VIN and engine-hours requests each have their own key.
     * Capitalisation varies ("Get.ignition", "Set.engineHours"), and it must be kept exactly as
     * written.
     */
    public static final String INTENT_GET_STAT = "com.welvavex.fsm.installer.btservice.stat";

    public static final String INTENT_GET_IGNITION = "com.welvavex.fsm.installer.Get.ignition";

    /**
     * The odometer get and set keys differ only in the final segment, "get" versus "set".
     */
    public static final String INTENT_GET_ODOMETER = "com.welvavex.fsm.installer.odometer.get";
    public static final String INTENT_SET_ODOMETER = "com.welvavex.fsm.installer.odometer.set";

    public static final String INTENT_SET_VIN = "com.welvavex.fsm.installer.set.vin";

    public static final String INTENT_SET_ENGINE_HOURS = "com.welvavex.fsm.installer.Set.engineHours";

    /**
     * These five keys carry the fields for the VSP parameter events declared above.
     */
    public static final String EXTRA_VSP_PARAMS_ENGINE_SIZE = "com.welvavex.fsm.installer.vsp_enginesize";
    public static final String EXTRA_VSP_PARAMS_FUEL_TYPE = "com.welvavex.fsm.installer.vsp_fueltype";
    public static final String EXTRA_VSP_PARAMS_FUEL_FACTOR = "com.welvavex.fsm.installer.vsp_fuelfactor";
    public static final String EXTRA_VSP_PARAMS_TURBO = "com.welvavex.fsm.installer.vsp_turbo";
    public static final String EXTRA_VSP_PARAMS_CRANK_MODE = "com.welvavex.fsm.installer.vsp_crankmode";
}
