/*
 * Holds one shared record of an installation session. It stores device readings such as GPS,
 * modem, ignition, odometers and engine hours, along with sensor and vehicle identifiers,
 * switch-input results, vehicle-discovery test tallies and the result of each backend step, mostly
 * as strings drawn from the PASS, FAIL, NA and UNKNOWN constants. Callers reach it through
 * getInstance, which builds the object once and immediately runs clearInstallerStatus, so a fresh
 * session sees that method's reset values rather than the constructor's. Each API status setter
 * also rewrites a single normalInstall flag, which continueNormalInstall reports, while
 * errorEncountered judges the stored statuses against the device type and install mode.
 * clearInstallerStatus returns most fields to their starting values between installs.
 */
package com.welvavex.fsm.installer.common;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

/**
 * Singleton: Status information shared across UI activities
 *
 */
public class InstallerStatus
{

    // Install types
    public static final String NEW_INSTALL = "New";
    /**
     * Install type labels; setInstallType stores any string without checking it against these, and
     * testData uses the literal New, which matches NEW_INSTALL.
     */
    public static final String REPAIR_INSTALL  = "Repair";
    public static final String USED_REINSTALL  = "Reinstall";
    public static final String NON_ECU_INSTALL = "Non ECU";
    /**
     * vdInstallType is compared against the INSTALL_MODE values in isStandardInstallType and
     * isEVInstallType, and the comparison is exact and case-sensitive, so a stored "standard" or
     * "ev" counts as neither.
     */
    public static final String INSTALL_MODE_STANDARD = "Standard";
    public static final String INSTALL_MODE_NON_ECU = "Non-ECU";
    public static final String INSTALL_MODE_EV = "EV";
    /**
     * These outcome labels are plain text; none of the status checks in this class treat them
     * specially, so storing one in a status field simply counts as not PASS in errorEncountered
     * and in the normalInstall setters.
     */
    public static final String NOT_ATTEMPTED  = "Not Attempted";
    public static final String NO_DATA_CONNECTION  = "No Data Connection";
    public static final String ACCOUNT_LOCKOUT  = "Account Lockout";
    public static final String INCORRECT_CREDENTIAL  = "Incorrect Credential";
    public static final String VEH_DISC_FAILURE  = "VehicleDiscoveryFailure";
    public static final String S2V_ASSOC_FAILURE  = "S2V AssocAPI Failure";
    public static final String S2V_ASSOC_ODO_FAILURE  = "Odometer Set Failure";
    public static final String STANDARD_ECU_INSTALL = "ECU Based";

    // Install status
    public static final String NA     = "NA";
    /**
     * PASS is the only value errorEncountered accepts for each status it checks; FAIL, NA and
     * UNKNOWN all count as errors there, while the vehicle, S2V, S2A and asset setters also accept
     * NA as normal for the normalInstall flag.
     */
    public static final String PASS   = "PASS";
    public static final String FAIL   = "FAIL";
    /**
     * NOSTATUS, with the text UNKNOWN, marks a step that has not reported yet;
     * clearInstallerStatus puts most readings and API statuses back to it.
     */
    public static final String NOSTATUS   = "UNKNOWN";

    /**
     * Like the labels above, these texts get no special handling in the checks here and count as
     * not PASS wherever they are stored.
     */
    public static final String SENSOR_NOT_FOUND  = "Sensor Not Found";
    public static final String SENSOR_DISC_FAILURE  = "Sensor Discovery Failure";
    public static final String SUMMARY_API_FAILURE  = "Summary API Failure";

    /**
     * The single shared instance, created lazily by getInstance and never replaced afterwards;
     * reset it between installs with clearInstallerStatus rather than building a new one.
     */
    private static InstallerStatus instance;

    private Date date;
    private boolean isVehicleFound; // Assume vehicle is not found until proven that it is found
    /**
     * isAssetFound is not touched by clearInstallerStatus, so a value set during one install
     * remains after a clear until it is set again.
     */
    private boolean isAssetFound;
    private String vehicleTid;
    private String gpsStatus;
    private String latitude;
    private String longitude;
    private String modemStatus;
    private String ignitionStatus;
   private String lmuStatus;
   private String mitacStatus;
   private String mitacSn;
    private String vdStatus;
    private String odoSrc;
    private String busOdometer;
    private String speedOdometer;
    private String odometer;
    private String gpsOdometer;
    private String rssi;
    private String seq;
    private BluetoothDevice currentBTDevice;
    /**
     * Four switch-input results, indexed 0 to 3. The index-based switch methods assume exactly
     * four entries, while switchTestPerformed and getSwitchStatusString walk whatever length the
     * array has.
     */
    private String[] swStatus;
    private String sensorModel;
    private String sensorSn;
    private String installDate;
    private String oldSensorSn;
    /**
     * Boxed Boolean, so setEldCustomer can store null and isEldCustomer then returns it unchanged;
     * the constructor and clearInstallerStatus both set it to false.
     */
    private Boolean eldCustomer = false;
    private String testCode;
    private String preInstallationTemplateDataId;
    private String postInstallationTemplateDataId;
    private String postInstallationSignatureTemplateDataId;
    private String associationTid;
    private String hdCablePn;   // HD Cable Part Number

    // API status
    private String loginStatus;
    private String sensorDiscStatus;
    private String sensorAPIStatus;
    private String vehDiscStatus;
    private String vehicleAPIStatus;
    private String s2vAssocAPIStatus;
    private String summaryAPIStatus;
    private String assetAPIStatus;
    private String s2aAssocAPIStatus;
    private String customerAgent;
    /**
     * normalInstall holds the outcome of whichever API status setter ran last, not a running
     * total: a FAIL in one setter followed by a PASS in another leaves it true.
     * assumeNormalInstall and clearInstallerStatus set it back to true.
     */
    private boolean  normalInstall = true;
    private String origBusOdo;
    private String busType;

    private String origOdoSrc;
    private String origGpsOdo;
    private String  newOdoSrc;
    private String origSpdOdo;
    private String newSpdOdo;
    private String ehSrc;
    private String engineHours;
    private String engineHoursDerived;
    /**
     * deviceType is created once in the constructor, and clearInstallerStatus edits its type field
     * in place, so it must exist before any clear runs. testData is the only place that swaps in a
     * new object.
     */
    private DeviceType deviceType;
    private String vin;
    private String busVin;
    private String vdProtocol;

    public int getEngineSize() {
        return engineSize;
    }

    public void setEngineSize(int engineSize) {
        this.engineSize = engineSize;
    }

    /**
     * Reset to 2000 by the constructor, clearInstallerStatus and testData.
     */
    private int engineSize;

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Maps the numeric fuelType to a label: 0 gives Diesel, 1 Gas, 2 Natural Gas and 3 NA; any
     * other value, such as -1 or 4, gives Invalid. The constructor and clearInstallerStatus set
     * fuelType to 0, so a fresh session reads Diesel.
     */
    public String getFuelTypeString() {
        switch(fuelType) {
            case 0:
                return "Diesel";
            case 1:
                return "Gas";
            case 2:
                return "Natural Gas";
            case 3:
                return "NA";
            default:
                return "Invalid";
        }

    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    private int fuelType;

    public int getCrankMode() {
        return crankMode;
    }

    /**
     * Only crankMode 1 yields On; 0, the reset value, and any other number such as 2 yield Off.
     */
    public String getCrankModeString() {
        String ret = "Off";
        if(crankMode == 1)
        {
            ret = "On";
        }
        return ret;
    }
    public void setCrankMode(int crankMode) {
        this.crankMode = crankMode;
    }

    private int crankMode;
    private String installType;
    /**
     * Fuel volume as a long; it is zeroed on reset and set to 3000 by testData.
     */
    private long fuel;
    /**
     * vdTestCount and vdTestTotalDuration are running tallies. The update methods add to them, the
     * set methods overwrite them, and clearInstallerStatus zeroes both.
     */
    private int vdTestCount;
    private long vdTestTotalDuration;
    /**
     * Both reason texts accumulate comma-separated entries through their setters and must stay
     * non-null, because those setters call isEmpty on the current value before appending.
     */
    private String vdTestFailReason;
    private String vdTestFixReason;
    private String switchDefinition;
    private String vdInstallType;
    private String ehMethodDesc;

    public String getEhMethodDesc() {
        return ehMethodDesc;
    }

    public void setEhMethodDesc(String ehMethodDesc) {
        this.ehMethodDesc = ehMethodDesc;
    }

    private String odoMethodDec;

    public String getOdoMethodDec() {
        return odoMethodDec;
    }

    public void setOdoMethodDec(String odoMethodDec) {
        this.odoMethodDec = odoMethodDec;
    }


    public String getVdProtocol() {
        return vdProtocol;
    }

    public void setVdProtocol(String vdProtocol) {
        this.vdProtocol = vdProtocol;
    }


    /**
     * Singleton Pattern: private constructor for class
     */
    private InstallerStatus() {
        peripheralType = "None";
        peripheralSN = "";
        peripheralTestStatus = "";
        setLatitude("0");
        setLongitude("0");
        setLmuStatus(FAIL);
        setGpsStatus(FAIL);
        setModemStatus(FAIL);
        setIgnitionStatus(FAIL);
        setBusOdometer("0");
        setSpeedOdometer("0");
        setOdometer("0");
        setGpsOdometer("0");
        setEngineHours("0");
        setEngineHoursDerived("");
        setBusType("");
        // The switch array starts with four NA entries, the shape the index-based switch methods
        // rely on.
        swStatus = new String[] { NA, NA, NA, NA };
        loginStatus = NOSTATUS;
        sensorDiscStatus = NOSTATUS;
        sensorAPIStatus = NOSTATUS;
        vehDiscStatus = NOSTATUS;
        vehicleAPIStatus = NOSTATUS;
        s2vAssocAPIStatus = NOSTATUS;
        summaryAPIStatus = NOSTATUS;
        assetAPIStatus = NOSTATUS;
        s2aAssocAPIStatus = NOSTATUS;
        normalInstall = true;
        customerAgent = "None";
        // Must be created here, before clearInstallerStatus runs, since the clear writes
        // deviceType.type directly.
        deviceType = new DeviceType("");
        vin = "";
        busVin = "";
        vdProtocol = "";
        odoMethodDec = "";
        ehMethodDesc = "";
        engineSize = 2000;
        fuelType = 0;
        crankMode = 0;
        installType = "";
        fuel = 0;
        vdTestCount = 0;
        vdTestTotalDuration = 0;
        vdTestFailReason = "";
        vdTestFixReason = "";
        switchDefinition = "";
        vdInstallType = "";
        eldCustomer = false;
        setOdoSrc("");
    }
    /**
     * Singleton: getInstance
     */
    public static InstallerStatus getInstance() {
        if (instance == null) {
            instance = new InstallerStatus();
            instance.clearInstallerStatus();
        }
        return instance;
    }

    public String getBusVin() {
        return busVin;
    }

    public void setBusVin(String busVin) {
        this.busVin = busVin;
    }



    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * This method invalidates the install status and sets it to starting conditions
     */
    public void clearInstallerStatus() {
        setBusType("");
        setOdoSrc("");
        gpsStatus = NOSTATUS;
        modemStatus = NOSTATUS;
        ignitionStatus = NOSTATUS;
        lmuStatus = NOSTATUS;
        mitacStatus = NOSTATUS;
        mitacSn = "";
        vdStatus = NOSTATUS;
        setLatitude("0");
        setLongitude("0");
        setBusOdometer("0");
        setSpeedOdometer("0");
        setOdometer("0");
        setGpsOdometer("0");
        installDate = "";

        rssi = "";
        seq = "";
        currentBTDevice = null;
        date = null;
        isVehicleFound = false;
        vehicleTid = "";
        sensorModel = "";
        sensorSn = "";
        oldSensorSn = "";
        testCode = "";
        associationTid = "";
        preInstallationTemplateDataId = "";
        postInstallationTemplateDataId = "";
        postInstallationSignatureTemplateDataId = "";
        hdCablePn = "";

        origBusOdo = "";
        origSpdOdo = "";
        origGpsOdo = "";
        origOdoSrc = "";
        newSpdOdo = "";
        newOdoSrc = "";
        ehSrc = "";
        engineHours = "0";
        engineHoursDerived = "";
        customerAgent = "None";
        // A new array is assigned rather than the old one refilled, so an array handed in earlier
        // through setSwitchStatus(String[]) is no longer linked to this object.
        swStatus = new String[] { NA, NA, NA, NA };

        odoMethodDec = "";
        ehMethodDesc = "";
        vin = "";
        busVin = "";
        vdProtocol = "";
        sensorDiscStatus = NOSTATUS;
        sensorAPIStatus = NOSTATUS;
        vehDiscStatus = NOSTATUS;
        vehicleAPIStatus = NOSTATUS;
        s2vAssocAPIStatus = NOSTATUS;
        assetAPIStatus = NOSTATUS;
        s2aAssocAPIStatus = NOSTATUS;
        summaryAPIStatus = NOSTATUS;
        normalInstall = true;
        // Writes the type field directly rather than going through setDeviceType.
        deviceType.type = "";
        engineSize = 2000;
        fuelType = 0;
        crankMode = 0;
        installType = "";
        fuel = 0;
        vdTestCount = 0;
        vdTestTotalDuration = 0;
        vdTestFailReason = "";
        vdTestFixReason = "";
        peripheralType = "";
        peripheralTestStatus = "";
        peripheralSN = "";
        vdInstallType = "";
        switchDefinition = "";
        eldCustomer = false;

    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getOdoSrc() {
        return odoSrc;
    }

    public void setOdoSrc(String odoSrc) {
        this.odoSrc = odoSrc;
    }

    /**
     * @return the gpsStatus
     */
    public String getGpsStatus() {
        return gpsStatus;
    }

    /**
     * @param gpsStatus the gpsStatus to set
     */
    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    /**
     * @return the modemStatus
     */
    public String getModemStatus() {
        return modemStatus;
    }

    /**
     * @param modemStatus the modemStatus to set
     */
    public void setModemStatus(String modemStatus) {
        this.modemStatus = modemStatus;
    }

    /**
     * @return the ignitionStatus
     */
    public String getIgnitionStatus() {
        return ignitionStatus;
    }

    /**
     * @param ignitionStatus the ignitionStatus to set
     */
    public void setIgnitionStatus(String ignitionStatus) {
        this.ignitionStatus = ignitionStatus;
    }

    /**
     * @return the lmuStatus
     */
    public String getLmuStatus() {
        return lmuStatus;
    }

    /**
     * @param lmuStatus the lmuStatus to set
     */
    public void setLmuStatus(String lmuStatus) {
        this.lmuStatus = lmuStatus;
    }

    /**
     * @return the mitacStatus
     */
    public String getMitacStatus() {
        return mitacStatus;
    }

    /**
     * Set the Mitac status
     *
     * @param status
     */
    public void setMitacStatus(String status) {
        this.mitacStatus = status;
    }

    /**
     * @return the mitacSn
     */
    public String getMitacSn() {
        return mitacSn;
    }

    /**
     * Set the Mitac SN
     *
     * @param serialNumber
     */
    public void setMitacSn(String serialNumber) {
        this.mitacSn = serialNumber;
    }

    /**
     * @return the vdStatus
     */
    public String getVdStatus() {
        return vdStatus;
    }

    /**
     * @param vdStatus the vdStatus to set
     */
    public void setVdStatus(String vdStatus) {
        this.vdStatus = vdStatus;
    }

    /**
     * @return the latitude
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the longitude
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odmeter) {
        this.odometer = odmeter;
    }

    public String getBusOdometer() {
        return busOdometer;
    }

    public void setBusOdometer(String odmeter) {
        this.busOdometer = odmeter;
    }

    public String getSpeedOdometer() {
        return speedOdometer;
    }

    public void setSpeedOdometer(String odmeter) {
        this.speedOdometer = odmeter;
    }

    /**
     * @return the gpsOdometer
     */
    public String getGpsOdometer() {
        return gpsOdometer;
    }

    /**
     * @param gpsOdometer the gpsOdometer to set
     */
    public void setGpsOdometer(String gpsOdometer) {
        this.gpsOdometer = gpsOdometer;
    }

    /**
     * @return isVehicleFound
     */
    public boolean getIsVehicleFound() {
        return isVehicleFound;
    }
    /**
     * @param isFound the isVehicleFound to set
     */
    public void setIsVehicleFound(boolean isFound) {
        isVehicleFound = isFound;
    }

    /**
     * @return isAssetFound
     */
    public boolean getIsAssetFound() {
        return isAssetFound;
    }

    /**
     * @param isFound the isAssetFound to set
     */
    public void setIsAssetFound(boolean isFound) {
        isAssetFound = isFound;
    }

    /**
     * @return vehicleTID
     */
    public String getVehicleTid() {
        return vehicleTid;
    }
    /**
     * @param vehTID the vehicleTID to set
     */
    public void setVehicleTid(String vehTID) {
        vehicleTid = vehTID;
    }

    /**
     * @return installDate
     */
    public String getInstallDate() {
        return installDate;
    }
    /**
     * @param instDate the installDate to set
     */
    public void setInstallDate(String instDate) {
        installDate = instDate;
    }

    /**
     * @return rssi
     */
    public String getRssi() {
        return rssi;
    }
    /**
     * @param rsri the rssi to set
     */
    public void setRssi(String rsri) {
        rssi = rsri;
    }

    /**
     * @return seq
     */
    public String getSeq() {
        return seq;
    }
    /**
     * @param sd the seq to set
     */
    public void setSeq(String sd) {
        seq = sd;
    }

    /**
     * @return currentBTDevice
     */
    public BluetoothDevice getCurrentBTDevice() {
        return currentBTDevice;
    }
    /**
     * @param btDevice the currentBTDevice to set
     */
    public void setCurrentBTDevice(BluetoothDevice btDevice) {
        currentBTDevice = btDevice;
    }

    /**
     * @return date
     */
    public Date getDate() {
        return date;
    }
    /**
     * @param prevDate the date to set
     */
    public void setDate(Date prevDate) {
        date = prevDate;
    }

    /**
     * @return sensorModel
     */
    public String getSensorModel() {
        return sensorModel;
    }
    /**
     * @param model the sensorModel to set
     */
    public void setSensorModel(String model) {
        sensorModel = model;
    }

    /**
     * @return sensorSn
     */
    public String getSensorSn() {
        return sensorSn;
    }
    /**
     * @param sn the sensorSn to set
     */
    public void setSensorSn(String sn) {
        sensorSn = sn;
    }

    /**
     * @return oldSensorSn
     */
    public String getOldSensorSn() {
        return oldSensorSn;
    }
    /**
     * @param so the oldSensorSn to set
     */
    public void setOldSensorSn(String so) {
        oldSensorSn = so;
    }

    /**
     * @return testCode
     */
    public String getTestCode() {
        return testCode;
    }
    /**
     * @param tc the testCode to set
     */
    public void setTestCode(String tc) {
        testCode = tc;
    }

    /**
     * @return associationTid
     */
    public String getAssociationTid() {
        return associationTid;
    }

    /**
     * @param atid - association TID
     */
    public void setAssociationTid(String atid) {
        associationTid = atid;
    }

    /**
     * @return preInstallationTemplateDataId
     */
    public String getPreInstallationTemplateDataId() {
        return preInstallationTemplateDataId;
    }

    /**
     * @param pt - pre-installation template data ID
     */
    public void setPreInstallationTemplateDataId(String pt) {
        preInstallationTemplateDataId = pt;
    }

    /**
     * @return postInstallationTemplateDataId
     */
    public String getPostInstallationTemplateDataId() {
        return postInstallationTemplateDataId;
    }

    /**
     * @param pt - post-installation template data ID
     */
    public void setPostInstallationTemplateDataId(String pt) {
        postInstallationTemplateDataId = pt;
    }

    /**
     * @return postInstallationSignatureTemplateDataId
     */
    public String getPostInstallationSignatureTemplateDataId() {
        return postInstallationSignatureTemplateDataId;
    }

    /**
     * @param pt - post-installation signature template data ID
     */
    public void setPostInstallationSignatureTemplateDataId(String pt) {
        postInstallationSignatureTemplateDataId = pt;
    }
    /**
     * @return hdCablePn
     */
    public String getHdCablePn() {
        return hdCablePn;
    }
    /**
     * @param pn the hdCablePn to set
     */
    public void setHdCablePn(String pn) {
        hdCablePn = pn;
    }


    /**
     * @return origBusOdo
     */
    public String getOrigBusOdo() {
        return origBusOdo;
    }
    /**
     * @param orgOdo the origBusOdo to set
     */
    public void setOrigBusOdo(String orgOdo) {
        origBusOdo = orgOdo;
    }

    /**
     * @return origSpdOdo
     */
    public String getOrigSpdOdo() {
        return origSpdOdo;
    }
    /**
     * @param orgOdo the origSpdOdo to set
     */
    public void setOrigSpdOdo(String orgOdo) {
        origSpdOdo = orgOdo;
    }


    /**
     * @return origOdoSrc
     */
    public String getOrigOdoSrc() {
        return origOdoSrc;
    }
    /**
     * @param osrc the origOdoSrc to set
     */
    public void setOrigOdoSrc(String osrc) {
        origOdoSrc = osrc;
    }

    /**
     * @return newSpdOdo
     */
    public String getNewSpdOdo() {
        return newSpdOdo;
    }
    /**
     * @param osrc the newSpdOdo to set
     */
    public void setNewSpdOdo(String osrc) {
        newSpdOdo = osrc;
    }

    /**
     * @return newOdoSrc
     */
    public String getNewOdoSrc() {
        return newOdoSrc;
    }
    /**
     * @param osrc the newOdoSrc to set
     */
    public void setNewOdoSrc(String osrc) {
        newOdoSrc = osrc;
    }

    /**
     * @return origGpsOdo
     */
    public String getOrigGpsOdo() {
        return origGpsOdo;
    }
    /**
     * @param gos the origGpsOdo to set
     */
    public void setOrigGpsOdo(String gos) {
        origGpsOdo = gos;
    }

    /**
     * @return ehSrc
     */
    public String getEHSrc() {
        return ehSrc;
    }

    /**
     * @param hrc the ehSrc to set
     */
    public void setEHSrc(String hrc) {
        ehSrc = hrc;
    }

    /**
     * @return engineHours
     */
    public String getEngineHours() {
        return engineHours;
    }
    /**
     * @param hrs the engineHours to set
     */
    public void setEngineHours(String hrs) {
        engineHours = hrs;
    }

    /**
     * @return engineHoursDerived
     */
    public String getEngineHoursDerived() {
        return engineHoursDerived;
    }
    /**
     * @param hrs the engineHoursDerived to set
     */
    public void setEngineHoursDerived(String hrs) {
        engineHoursDerived = hrs;
    }

    /**
     * @return currentEngineHours
     */
    public String getCurrentEngineHours() {
        // ehSrc must not be null here, since equals is called on it; the constructor path and
        // clearInstallerStatus leave it as an empty string.
        if(getEHSrc().equals("BUS") )
            return getEngineHours();
        else
            return getEngineHoursDerived();
    }

    /**
     * @return swStatus
     */
    public String[] getSwitchStatus() {
        return swStatus;
    }
    /**
     * @param status the swStatus to set
     */
    public void setSwitchStatus(String[] status) {
        // Stores the caller's array itself, so later changes made through either reference are
        // shared; the index-based methods expect it to hold at least four elements.
        swStatus = status;
    }

    /**
     * get the switch status
     */
    public String getSwitchStatus(int index) {
        if(index < 4 )
            return swStatus[index];
        return NA;
    }
    /**
     * set the switch status
     */
    public void setSwitchStatus(int index, String status) {
        if(index < 4 )
            swStatus[index] = status;
    }


    /**
     * clear the switch status to NA
     */
    public void clearSwitchStatus() {
        // Refills the existing array in place, unlike clearInstallerStatus, which replaces it, so
        // an array shared through setSwitchStatus(String[]) sees the NA values.
        for(int i=0; i< 4; i++)
            swStatus[i] = NA;
    }


    /**
     * set the login status
     */
    public void setLoginStatus(String status) {
        loginStatus = status;
        if (status.equals(PASS))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - Login: " + status );
    }


    public String getLoginAPIStatus() {
        return loginStatus;
    }
    /**
     * set the sensor discovery status
     */
    public void setSensorDiscStatus(String status) {
        sensorDiscStatus = status;
        if (status.equals(PASS))
            normalInstall = true;
        else
            normalInstall = false;
    }
    /**
     * set the sensor API status
     */
    public void setSensorAPIStatus(String status) {
        sensorAPIStatus = status;
        if (status.equals(PASS))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - Sensor: " + status );
    }


    public String getSensorAPIStatus() {
        return sensorAPIStatus;
    }

    /**
     * Reads vdStatus through getVdStatus, which is the value set by setVdStatus, not the
     * vehDiscStatus field.
     */
    public String getVehDiscStatus() {
        return  getVdStatus();
    }
    /**
     * set the vehicle API status
     */
    public void setVehicleAPIStatus(String status) {
        vehicleAPIStatus = status;
        // The NA test reads the field just assigned, which holds the same value as status, so both
        // tests examine the caller's argument.
        if (status.equals(PASS) || vehicleAPIStatus.equals(NA))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - Veh Api: " + status );
    }
    /**
     * get the vehicle API status
     */
    public String getVehicleAPIStatus() {
        return vehicleAPIStatus;
    }

    /**
     * set the S2V Assoc API status
     */
    public void setS2VAssocAPIStatus(String status) {
        s2vAssocAPIStatus = status;
        if (status.equals(PASS) || s2vAssocAPIStatus.equals(NA))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - S2V: " + status );
    }
    /**
     * get the S2V Assoc API status
     */
    public String getS2VAssocAPIStatus() {
        return s2vAssocAPIStatus;
    }

    /**
     * set the summary API status
     */
    public void setSummaryAPIStatus(String status) {
        summaryAPIStatus = status;
        if (status.equals(PASS))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - Summary: " + status );
    }

    /**
     * get the summary API status
     */
    public String getSummaryAPIStatus() {
        return summaryAPIStatus;
    }

    /**
     * get the S2A Assoc API status
     */
    public String getS2aAssocAPIStatus() {
        return s2aAssocAPIStatus;
    }
    /**
     * set the S2A Assoc API status
     */
    public void setS2aAssocAPIStatus(String status) {
        s2aAssocAPIStatus = status;
        if (status.equals(PASS) || s2aAssocAPIStatus.equals(NA))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - S2A: " + status );
    }


    /**
     * get the Asset API status
     */
    public String getAssetAPIStatus() {
        return assetAPIStatus;
    }
    /**
     * set the Asset API status
     */
    public void setAssetAPIStatus(String status) {
        assetAPIStatus = status;
        if (status.equals(PASS) || assetAPIStatus.equals(NA))
            normalInstall = true;
        else
            normalInstall = false;
        System.out.println( "Install status - asset Api: " + status );
    }


    /**
     * get the customer agent
     */
    public String getCustomerAgent() {
        return customerAgent;
    }

    /**
     * set the customer agent
     */
    public void setCustomerAgent(String status) {
        customerAgent = status;
    }
    /**
     * Check if an error has been encountered
     * @returns true if normal install in progress or false if an error is encountered
     */
    public boolean continueNormalInstall() {
        return normalInstall;
    }

    /**
     * Forces the flag back to true without changing any stored status, so continueNormalInstall
     * returns true afterwards even if a failure was recorded earlier.
     */
    public void assumeNormalInstall () {
        normalInstall = true;
    }

    /**
     * Check if an error has been encountered
     * @returns true if an error is encountered, otherwise false
     */
    public boolean errorEncountered() {

        // Example: a non-asset device in Non-ECU mode with vdStatus FAIL and all other checked
        // values PASS returns false, because neither vdStatus clause applies; the same record in
        // Standard mode returns true. Every checked field must be non-null, since equals is called
        // on each.
        if(!gpsStatus.equals(PASS) || !modemStatus.equals(PASS) || !ignitionStatus.equals(PASS) ||
           (isStandardInstallType() && !vdStatus.equals(PASS)) || (deviceType.isAssetType() && !vdStatus.equals(PASS))||
            !sensorAPIStatus.equals(PASS) || (!deviceType.isAssetType() && !vehicleAPIStatus.equals(PASS))||
           ( !deviceType.isAssetType() && !s2vAssocAPIStatus.equals(PASS)) || (deviceType.isAssetType() && !s2aAssocAPIStatus.equals(PASS)) ||
           (deviceType.isAssetType() && !assetAPIStatus.equals(PASS)) || !summaryAPIStatus.equals(PASS))
            return true;

        return false;
    }

    /**
     * Delegates to the shared DeviceType and changes it in place, so references obtained earlier
     * from getDeviceType see the new type.
     */
    public void setDeviceType(String s) {
        deviceType.setType(s);

    }

    /**
     * Passes the type and the timer value straight to DeviceType.setType; this class stores
     * neither itself.
     */
    public void setDeviceType(String s, long timer) {
        deviceType.setType(s, timer);

    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String itype) {
        installType = itype;
    }

    /**
     * Get the fuel status
     *
     * @return fuel (in decimal)
     */
    public long getFuel() {
        return fuel;
    }

    /**
     * Set the Fuel volume in decimal
     *
     * @param no
     */
    public void setFuel(long no) {
        fuel = no;
    }

    /**
     * True as soon as any entry is PASS, FAIL or the literal SKIP. An all-NA array, as left by a
     * reset, returns false, and so does a null array. Each entry must be non-null, because equals
     * is called on it.
     */
    public boolean switchTestPerformed() {
        if (swStatus != null) {
            for (int i = 0; i < swStatus.length; i++) {
                if (swStatus[i].equals(PASS) || swStatus[i].equals(FAIL) || swStatus[i].equals("SKIP"))
                    return true;
            }
        }

        return false;
    }

    /**
     * Builds a one-line summary: the switch definition followed by " - " when it is non-empty,
     * then one "InputN : status" part, with one-based numbering and two trailing spaces, for each
     * entry that is PASS, FAIL or SKIP. Example: definition Door with {PASS, NA, SKIP, NA} gives
     * "Door - Input1 : PASS  Input3 : SKIP  ". An empty definition with all entries NA gives an
     * empty string.
     */
    public String getSwitchStatusString() {

        String status= "";
        if (switchDefinition != null && !switchDefinition.isEmpty())
            status = switchDefinition + " - ";
        if (swStatus != null)
            for (int i = 0; i < swStatus.length; i++) {
                if (swStatus[i].equals(PASS) || swStatus[i].equals(FAIL) || swStatus[i].equals("SKIP"))
                    status+= "Input" + (i+1) + " : " +swStatus[i] + "  ";
            }
        return status;
    }

    public String getSwitchDefinition() {
        return switchDefinition;
    }

    public void setSwitchDefinition(String definition) {

        switchDefinition = definition;
    }

    public int getVdTestCount() {
        return vdTestCount;
    }

    public void setVdTestCount(int count) {
        vdTestCount = count;
    }

    /**
     * Adds to the count rather than replacing it, so three calls with 1 after a reset leave 3.
     */
    public void updateVdTestCount(int count) {
        vdTestCount += count;
    }

    public long getVdTestTotalDuration() {
        return vdTestTotalDuration;
    }

    public void setVdTestTotalDuration(long duration) {
        // Replaces the total, while updateVdTestDuration adds to it. clearInstallerStatus also
        // sets it back to 0.
        vdTestTotalDuration = duration;
    }

    /**
     * Adds duration to the running total; for example, calls with 4000 and then 6000 after a reset
     * leave 10000. The unit is whatever the caller passes.
     */
    public void updateVdTestDuration(long duration) {
        vdTestTotalDuration += duration;
    }

    public String getVdTestFailReason() {
        return vdTestFailReason;
    }

    /**
     * Appends rather than replaces: starting from empty, the reasons A and then B leave "A, B".
     * Only clearVdTestReason or clearInstallerStatus empties it. An empty reason added to
     * non-empty text still appends ", ", so A followed by an empty reason gives "A, ".
     */
    public void setVdTestFailReason(String reason) {
        if(!vdTestFailReason.isEmpty())
            vdTestFailReason += ", " + reason;
        else
            vdTestFailReason = reason;

    }

    /**
     * Empties both reason texts without touching the test count or duration, so a new round of
     * reasons can start while the tallies keep accumulating.
     */
    public void clearVdTestReason() {
        vdTestFailReason = "";
        vdTestFixReason = "";
    }

    public String getVdTestFixReason() {
        return vdTestFixReason;
    }

    /**
     * Same appending rule as setVdTestFailReason, applied to the fix reasons.
     */
    public void setVdTestFixReason(String reason) {
        if(!vdTestFixReason.isEmpty())
            vdTestFixReason += ", " + reason;
        else
            vdTestFixReason = reason;

    }

    public String getVdInstallType() {
        return vdInstallType;
    }

    public void setVdInstallType(String s) {
        vdInstallType = s;
    }

    /**
     * True for Standard and for EV, so EV installs face the same vdStatus rule in
     * errorEncountered; Non-ECU and the empty reset value give false. vdInstallType must be
     * non-null because equals is called on it.
     */
    public boolean isStandardInstallType() {
        if(vdInstallType.equals(INSTALL_MODE_STANDARD) || vdInstallType.equals(INSTALL_MODE_EV)) {
            return true;
        }
        else {
            return  false;
        }
    }

    /**
     * True only for exactly EV; every value that passes here also passes isStandardInstallType.
     */
    public boolean isEVInstallType() {
        if(vdInstallType.equals(INSTALL_MODE_EV)) {
            return true;
        }
        else {
            return  false;
        }
    }

    /**
     * Peripheral fields start as None and empty strings in the constructor, but
     * clearInstallerStatus sets peripheralType to an empty string, so after getInstance it reads
     * empty rather than None.
     */
    private String peripheralType;
    private String peripheralSN;
    private String peripheralTestStatus;

    public String getPeripheralType() {
        return peripheralType;
    }

    public void setPeripheralType(String ptype) {
        peripheralType = ptype;
    }

    public String getPeripheralSN() {
        return peripheralSN;
    }

    public void setPeripheralSN(String ptype) {
        peripheralSN = ptype;
    }

    public String getPeripheralTestStatus() {
        return peripheralTestStatus;
    }

    public void setPeripheralTestStatus(String ptype) {
        peripheralTestStatus = ptype;
    }

    public Boolean isEldCustomer() {
        return eldCustomer;
    }

    public void setEldCustomer(Boolean eldCustomer) {
        this.eldCustomer = eldCustomer;
    }

    /**
     *  Fills in sample vehicle data for testing
     */
    public void testData() {
        setLatitude("32.34");
        setLongitude("-44.90");
        setLmuStatus(PASS);
        setGpsStatus(PASS);
        setModemStatus(PASS);
        setIgnitionStatus(PASS);
        setOdoSrc("BUS");
        setBusOdometer("5000");
        setSpeedOdometer("0");
        setOdometer("4000");
        setGpsOdometer("0");
        setEHSrc("BUS");
        setEngineHours("1000");
        setEngineHoursDerived("");
        setBusType("JPOD2");
        swStatus = new String[] { NA, NA, NA, NA };
        // Statuses are assigned directly instead of through the setters, so nothing is printed and
        // normalInstall is set explicitly below rather than derived from them.
        loginStatus = NOSTATUS;
        sensorDiscStatus = PASS;
        sensorAPIStatus = PASS;
        vehDiscStatus = PASS;
        vehicleAPIStatus = PASS;
        s2vAssocAPIStatus = PASS;
        assetAPIStatus = PASS;
        s2aAssocAPIStatus = PASS;
        summaryAPIStatus = PASS;
        normalInstall = true;
        customerAgent = "None";
        // A new DeviceType replaces the shared one, so a reference obtained earlier from
        // getDeviceType keeps pointing at the old object.
        deviceType = new DeviceType("SENSOR_TYPE_TVG670");
        // For testing, keep the timer small
        deviceType.setVdTestTimer(10000L);
        busVin = "";
        vin = "";
        vdProtocol = "";
        odoMethodDec = "";
        ehMethodDesc = "";
        engineSize = 2000;
        fuelType = 0;
        crankMode = 0;
        installType = "New";
        fuel = 3000;
    }


}
