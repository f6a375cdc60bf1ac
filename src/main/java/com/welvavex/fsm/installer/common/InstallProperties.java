/*
 * Holds the record of one device installation and turns it into a telematics EventRequest. Setters
 * fill in the fields. The class is Serializable, and writeList stores a whole list of records as
 * one serialized ArrayList in the Java serialization format. constructEventData reads the fields
 * as they are at call time. It also takes the next sequence number from the SharedPreferences file
 * seqPreferences and builds nested maps for device, vehicle or asset, test details, input results,
 * peripherals and test status. The private newEventData overloads decide which values get a key,
 * so setters must be called before constructEventData for their values to appear.
 */
package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.oculus.core.mobile.events.to.PVTData;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallProperties implements Serializable {
    /**
     * constructEventData sends this static value as eventFormatVersion. Because it is static and
     * not final, it is not written with each serialized record, and changing it at run time
     * affects every record.
     */
    static String INSTALL_DATA_FORMAT_VERSION = "3";
    /**
     * Kept fixed so that lists already written by writeList still deserialize; a different value
     * makes reading them fail with InvalidClassException.
     */
    static final long serialVersionUID = 55L;

    /**
     * Writes the list to the file through a temporary file beside it, which replaces the file only
     * once the whole list is written, so a failed write leaves the old file as it was.
     */
    public static void writeList(File file, ArrayList<InstallProperties> list) throws IOException {
        // The temporary name is the target path plus .tmp, so installs.dat becomes
        // installs.dat.tmp in the same directory as the target.
        File tmpFile = new File(file.getPath() + ".tmp");
        try {
            try (FileOutputStream tmpOut = new FileOutputStream(tmpFile);
                    ObjectOutputStream out = new ObjectOutputStream(tmpOut)) {
                out.writeObject(list);
            }
            // renameTo reports failure by returning false rather than throwing, so that result is
            // turned into an IOException here for the caller.
            if (!tmpFile.renameTo(file)) {
                throw new IOException("unable to replace " + file.getName());
            }
        } finally {
            // Runs on every path. After a successful rename the temporary file no longer exists
            // and delete just returns false; after a failed write or rename it removes the partial
            // file.
            tmpFile.delete();
        }
    }

    /**
     * Java deserialization runs neither these field initializers nor the constructor, so a field
     * absent from a stored stream comes back null or zero instead of the default shown here.
     */
    private Date installDate = new Date();
    ;
    private String workOrder = "";
    private String taskNumber = "";
    private String sensorTId = "";
    private String serialNumber = "";
    private String oldSerialNumber = "";
    private String iMEI = "";
    private String eSN = "";

    private String model = "";
    private String device = "";
    private String mftg = "";
    private String mftgModel = "";
    private String accountTid = "";
    /**
     * vehicleTId and vin start as null, unlike most string fields. A null vin is simply left out
     * of the vehicle map by the String overload of newEventData.
     */
    private String vehicleTId;
    private String vin;
    private String lmuConnected = "";
    private String gpsAcquired = "";
    private String cellAcquired = "";
    private String ignAcquired = "";
    private String odometer = "";
    private int ignition = 0;
    private int isECUConnected = 0;
    private String fuel = "";
    private String busType = "";
    private String name = "";
    private String desc = "";
    private String vehicleYear = "";
    private String vehicleMake = "";
    private String vehicleModel = "";
    private String license = "";
    private String odometerSrc = "";
    private String engineHours = "";
    private String ehSrc = "";
    private String hosName = "";

    private float gpsLatitude = 0;
    private float gpsLongitude = 0;
    private double gpsAltitude = 0;
    private double gpsHDOP = 0;
    private int gpsSatellites = 0;
    private int gpsHeading = 0;
    private int gpsFixStatus = 0;

    private String mitacSn = "";
    private String mitacStatus = "";
    private String testCode = "";
    private String preInspectionId = "";
    private String postInspectionId = "";
    private String loginApiStatus = "";
    private String summaryStatus = "";
    private String sensorAPIStatus = "";
    private String vehicleDiscStatus = "";
    private String vehicleAPIStatus = "";
    private String s2vAPIStatus = "";
    private String installerID = "";
    private String customerAgent = "";
    /**
     * rssi and HdCablePart also start null; rssi is parsed only when it is non-null and non-empty,
     * and a null HdCablePart is skipped.
     */
    private String rssi;
    private String HdCablePart;
    private String appVersion = "";
    /**
     * Captures the static format version when the record is created, but constructEventData sends
     * the static value, not this field.
     */
    private String eventFormatVersion = INSTALL_DATA_FORMAT_VERSION;
    private String installType = "";
    private String signatureTemplateId = "";

    /**
     * One status per input, four by default. An entry of exactly NA is left out of the event, and
     * the other entries are numbered from 1 by their position.
     */
    private String[] swStatus = {"NA","NA","NA","NA"};
    private String switchDefinition;

    private int vdTestCount = 0;
    private long vdTestTotalDuration = 0;
    private String vdTestFailReason = "";
    private String vdTestFixReason = "";

    //Asset specific Properties
    private String assetSn = "";
    private String assetName = "";
    private String assetMake = "";
    private String assetModel = "";
    private String assetModelYear = "";
    private String assetType = "";
    private String vdInstallType= "";
    String deviceType = "" ;

    //REST API specific params
    private String assetTid;
    private String typeTid;
    private String modelTid;

    private String assetAPIStatus = "";
    private String s2aAPIStatus = "";
    
    /**
     * Defaults to None with an empty serial and status, so the peripherals map is still sent for a
     * record that never set them, holding only uiDeviceType None.
     */
    private String peripheralType = "None";
    private String peripheralSN = "";
    private String peripheralTestStatus = "";


    public void setInstallDate(Date inDate) {
        installDate = inDate;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setWorkOrder(String inString) {
        workOrder = inString;
    }

    public String getWorkOrder() {
        return workOrder;
    }

    public void setTaskNumber(String inString) {
        taskNumber = inString;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public String getSensorTId() {
        return sensorTId;
    }

    public void setSensorTId(String sensorTId) {
        this.sensorTId = sensorTId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getOldSerialNumber() {
        return oldSerialNumber;
    }

    public void setOldSerialNumber(String oldSerialNumber) {
        this.oldSerialNumber = oldSerialNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getESN() {
        return eSN;
    }

    public void setESN(String eSN) {
        this.eSN = eSN;
    }

    public String getIMEI() {
        return iMEI;
    }

    public void setIMEI(String iMEI) {
        this.iMEI = iMEI;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getMftg() {
        return mftg;
    }

    public void setMftg(String mftg) {
        this.mftg = mftg;
    }

    public String getMftgModel() {
        return mftgModel;
    }

    public void setMftgModel(String mftgModel) {
        this.mftgModel = mftgModel;
    }

    public String getAccountTid() {
        return accountTid;
    }

    public void setAccountTid(String accountTid) {
        this.accountTid = accountTid;
    }

    public String getVehicleTId() {
        return vehicleTId;
    }

    public void setVehicleTId(String tId) {
        this.vehicleTId = tId;
    }

    public String getVin() {
        return  vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOdometer() {
        return odometer;
    }

    /**
     * constructEventData parses a non-empty odometer with Long.parseLong outside any try, so a
     * value such as 12.5 makes it throw NumberFormatException.
     */
    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getEngineHours() {
        return engineHours;
    }

    /**
     * In the event, an empty or non-numeric value becomes engineRuntimeHours 0.0 instead of being
     * left out; only null omits the key.
     */
    public void setEngineHours(String engineHours) {
        this.engineHours = engineHours;
    }

    public String getOdoSrc() {
        return odometerSrc;
    }

    public void setOdoSrc(String odometerSrc) {
        this.odometerSrc = odometerSrc;
    }

    public String getEHSrc() {
        return ehSrc;
    }

    public void setEHSrc(String ehSrc) {
        this.ehSrc = ehSrc;
    }

    public int getIgnition() {
        return ignition;
    }

    public void setIgnition(int ignition) {
        this.ignition = ignition;
    }

    public int getECUConnected() {
        return isECUConnected;
    }

    public void setECUConnected(int isECUConnected) {
        this.isECUConnected = isECUConnected;
    }


    public String getFuel() {
        return fuel;
    }

    /**
     * The event sends fuel divided by 1000, so 52500 becomes fuelLevel 52.5. Empty or non-numeric
     * text becomes 0.0, and null leaves fuelLevel out.
     */
    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHOSName() {
        return hosName;
    }

    public void setHOSName(String hosName) {
        this.hosName = hosName;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getLatitude() {
        return gpsLatitude;
    }

    /**
     * Stored as float and widened to double for the event, so 12.3f is sent as 12.300000190734863.
     */
    public void setLatitude(float gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public float getLongitude() {
        return gpsLongitude;
    }

    public void setLongitude(float gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public double getAltitude() {
        return gpsAltitude;
    }

    public void setAltitude(double gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public double getHDOP() {
        return gpsHDOP;
    }

    public void setHDOP(double gpsHDOP) {
        this.gpsHDOP = gpsHDOP;
    }

    public int getSatellites() {
        return gpsSatellites;
    }

    public void setSatellites(int gpsSatellites) {
        this.gpsSatellites = gpsSatellites;
    }

    public int getHeading() {
        return gpsHeading;
    }

    public void setHeading(int gpsHeading) {
        this.gpsHeading = gpsHeading;
    }

    public int getFixStatus() {
        return gpsFixStatus;
    }

    public void setFixStatus(int gpsFixStatus) {
        this.gpsFixStatus = gpsFixStatus;
    }

    public String getLmuConnected() {
        return lmuConnected;
    }

    public void setLmuConnected(String lmuConnected) {
        this.lmuConnected = lmuConnected;
    }

    public String getGpsAcquired() {
        return gpsAcquired;
    }

    /**
     * Compared with exactly PASS, case included, to set gpsStatus good. Any other value, including
     * an empty one, gives bad, and null makes constructEventData throw NullPointerException.
     */
    public void setGpsAcquired(String TestStatus) {
        this.gpsAcquired = TestStatus;
    }

    public String getCellAcquired() {
        return cellAcquired;
    }

    public void setCellAcquired(String cellAcquired) {
        this.cellAcquired = cellAcquired;
    }

    public String getIgnAcquired() {
        return ignAcquired;
    }

    public void setIgnAcquired(String ignAcquired) {
        this.ignAcquired = ignAcquired;
    }

    /**
     * This text becomes the occurred, observed and PVT time of the event as it stands;
     * constructEventData does not use installDate.
     */
    public String getInstallDateString() {
        return installDateString;
    }

    public void setInstallDateString(String date) {
        this.installDateString = date;
    }


    public String getMitacSn() {
        return mitacSn;
    }

    public void setMitacSn(String mitacSn) {
        this.mitacSn = mitacSn;
    }

    public String getMitacStatus() {
        return mitacStatus;
    }

    public void setMitacStatus(String mitacStatus) {
        this.mitacStatus = mitacStatus;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    /**
     * A non-empty year is parsed with Integer.parseInt, so 2019 is sent as mdlYr 2019 while 2019a
     * throws NumberFormatException out of constructEventData.
     */
    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getTestCode() {
        return testCode;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public String getPreInspectionId(){
        return preInspectionId;
    }

    public void setPreInspectionId(String id){
        preInspectionId = id;
    }

    public String getPostInspectionId() {
        return postInspectionId;
    }

    public void setPostInspectionId(String postInspectionId) {
        this.postInspectionId = postInspectionId;
    }

    public String getLoginApiStatus() {
        return loginApiStatus;
    }

    public void setLoginApiStatus(String loginApiStatus) {
        this.loginApiStatus = loginApiStatus;
    }

    public String getSensorAPIStatus() {
        return sensorAPIStatus;
    }

    public void setSensorAPIStatus(String sensorAPIStatus) {
        this.sensorAPIStatus = sensorAPIStatus;
    }

    public String getVehicleDiscStatus() { return vehicleDiscStatus; }

    /**
     * Sent as engineTest for asset device types and as vDTest otherwise.
     */
    public void setVehicleDiscStatus(String vehicleDiscStatus) { this.vehicleDiscStatus = vehicleDiscStatus; }

    public String getVehicleAPIStatus() {
        return vehicleAPIStatus;
    }

    public void setVehicleAPIStatus(String vehicleAPIStatus) { this.vehicleAPIStatus = vehicleAPIStatus; }

    public String getS2VAPIStatus() {
        return s2vAPIStatus;
    }

    public void setS2vAPIStatus(String s2vAPIStatus) { this.s2vAPIStatus = s2vAPIStatus; }

    public String getSummaryStatus() {
        return summaryStatus;
    }

    public void setSummaryStatus(String summaryStatus) {
        this.summaryStatus = summaryStatus;
    }

    public String getInstallerID() {
        return installerID;
    }

    public void setInstallerID(String installerID) {
        this.installerID = installerID;
    }

    public String getCustomerAgent() {
        return customerAgent;
    }


    public void setCustomerAgent(String customerAgent) {
        this.customerAgent = customerAgent;
    }

    public String getRssi() {
        return rssi;
    }

    /**
     * A non-empty value must be an integer string; it is parsed and sent in the top-level event
     * data, not in testStatus.
     */
    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getHdCablePart() {
        return HdCablePart;
    }

    public void setHdCablePart(String hdCablePart) {
        HdCablePart = hdCablePart;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getSignatureTemplateId() {
        return signatureTemplateId;
    }

    public void setSignatureTemplateId(String signatureTemplateId) {
        this.signatureTemplateId = signatureTemplateId;
    }

    public String[] getSwStatus() {
        return swStatus;
    }

    /**
     * Stores the caller's array itself, and getSwStatus returns that same array, so later changes
     * to it show up in the next event. A null array leaves inputTestResults out entirely.
     */
    public void setSwStatus(String [] tmp) {
        this.swStatus = tmp;
    }

    public String getSwitchDefinition() {
        return switchDefinition;
    }

    /**
     * A non-empty definition is sent as the first entry of inputTestResults, ahead of the
     * per-input entries.
     */
    public void setSwitchDefinition(String switchDefinition) {
        this.switchDefinition = switchDefinition;
    }

    public String getInstallType() {
        return installType;
    }

    public void setInstallType(String installType) {
        this.installType = installType;
    }

    public int getVdTestCount() {
        return vdTestCount;
    }

    public void setVdTestCount(int vdTestCount) {
        this.vdTestCount = vdTestCount;
    }

    public long getVdTestTotalDuration() {
        return vdTestTotalDuration;
    }

    /**
     * constructEventData sends this value divided by 1000 with integer division, so 12345 becomes
     * vdTestDuration 12.
     */
    public void setVdTestTotalDuration(long vdTestTotalDurationInSecs) {
        this.vdTestTotalDuration = vdTestTotalDurationInSecs;
    }

    public String getVdTestFailReason() {
        return vdTestFailReason;
    }

    public void setVdTestFailReason(String vdTestFailReason) {
        this.vdTestFailReason = vdTestFailReason;
    }

    public String getVdTestFixReason() {
        return vdTestFixReason;
    }

    public void setVdTestFixReason(String vdTestFixReason) {
        this.vdTestFixReason = vdTestFixReason;
    }

    public String getVdInstallType() {
        return vdInstallType;
    }

    public void setVdInstallType(String vdInstallType) {
        this.vdInstallType = vdInstallType;
    }

    public String getAssetSn() { return assetSn; }

    public void setAssetSn(String assetSn) {
        this.assetSn = assetSn;
    }

    public String getAssetMake() {
        return assetMake;
    }

    public void setAssetMake(String assetMake) {
        this.assetMake = assetMake;
    }

    public String getAssetModel() {
        return assetModel;
    }

    public void setAssetModel(String assetModel) {
        this.assetModel = assetModel;
    }

    public String getAssetModelYear() {
        return assetModelYear;
    }

    /**
     * Parsed like vehicleYear when non-empty, so it must be an integer string or
     * constructEventData throws NumberFormatException.
     */
    public void setAssetModelYear(String assetModelYear) {
        this.assetModelYear = assetModelYear;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getAssetAPIStatus() { return assetAPIStatus; }

    public void setAssetAPIStatus(String assetAPIStatus) { this.assetAPIStatus = assetAPIStatus; }

    public String getS2aAPIStatus() {return s2aAPIStatus; }

    public void setS2aAPIStatus(String s2aAPIStatus) {this.s2aAPIStatus = s2aAPIStatus; }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Chooses the branch in constructEventData. When DeviceType.isAssetType accepts this value,
     * asset data, engine details and engineTest are sent instead of vehicle data, vDTest and
     * ignTest.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAssetTid() {
        return assetTid;
    }

    public void setAssetTid(String assetTid) { this.assetTid = assetTid; }

    public String getTypeTid() { return typeTid; }

    public void setTypeTid(String typeTid) { this.typeTid = typeTid; }

    public String getModelTid() { return modelTid; }

    public void setModelTid(String modelTid) { this.modelTid = modelTid; }
    
    public String getPeripheralType() {
        return peripheralType;
    }

    /**
     * The peripherals map is sent only while both this and peripheralTestStatus are non-null.
     */
    public void setPeripheralType(String pType) {
        this.peripheralType = pType;
    }

    public String getPeripheralSN() {
        return peripheralSN;
    }

    public void setPeripheralSN(String potsn) {
        this.peripheralSN = potsn;
    }

    public String getPeripheralTestStatus() {
        return peripheralTestStatus;
    }

    public void setPeripheralTestStatus(String peripheralTestStatus) {
        this.peripheralTestStatus = peripheralTestStatus;
    } 

    /**
     * Sets switchDefinition to empty rather than null for new records; deviceType and
     * vdInstallType already start empty.
     */
    public InstallProperties() {
        deviceType = "";
        vdInstallType = "";
        switchDefinition = "";
    }

    private String installDateString = "";
    /**
     * Puts the pair only when the map, key and value are all non-null and non-empty, so an empty
     * field leaves its key out of the event instead of sending an empty string. Any exception from
     * put is swallowed.
     */
    private void newEventData(Map<String, Object> eventData, String key, String value) {

        try {
            if ((eventData != null) && (key != null && !key.isEmpty()) && (value != null && !value.isEmpty())) {
                eventData.put(key,value);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Unlike the String overload, a null Integer is still put. Calls that pass an int never reach
     * this overload, because Java picks widening to long before boxing.
     */
    private void newEventData(Map<String, Object> eventData, String key, Integer value) {

        try {
            if ((eventData != null) && (key != null && !key.isEmpty())) {
                eventData.put(key,value);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Int arguments such as seq, vdTestCount and Integer.parseInt results resolve here by
     * widening, so they are stored as Long values; seq 7 is put as 7L.
     */
    private void newEventData(Map<String, Object> eventData, String key, long value) {

        try {
            if ((eventData != null) && (key != null && !key.isEmpty())) {
                eventData.put(key,value);
            }
        } catch (Exception e) {

        }

    }

    /**
     * JSON form of the String overload: null or empty values are not put, and failures are
     * swallowed.
     */
    private void newEventData(JSONObject jObject, String key, String value) {

        try {
            if ((jObject != null) && (key != null && !key.isEmpty()) && (value != null && !value.isEmpty())) {
                jObject.put(key,value);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Appends the object only when both array and object are non-null; failures are swallowed.
     */
    private void newEventData(JSONArray jsonArray, JSONObject jObject) {

        try {
            if ((jsonArray != null) && jObject != null) {
                jsonArray.put(jObject);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Only the key is checked, so a null Long is passed to put as it is; any exception is
     * swallowed.
     */
    private void newEventData(JSONObject jObject, String key, Long value) {

        try {
            if ((jObject != null) && (key != null && !key.isEmpty())) {
                jObject.put(key,value);
            }
        } catch (Exception e) {

        }

    }


    private void newEventData(JSONObject jObject, String key, Integer value) {

        try {
            if ((jObject != null) && (key != null && !key.isEmpty())) {
                jObject.put(key,value);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Double.parseDouble results and the (double) 0 fallbacks reach this overload by boxing, since
     * a double cannot widen to long.
     */
    private void newEventData(Map<String, Object> eventData, String key, Double value) {

        try {
            if ((eventData != null) && (key != null && !key.isEmpty())) {
                eventData.put(key,value);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Builds a telematics EventRequest from the current field values, using one sequence number
     * per call. Throws NumberFormatException when a non-empty odometer, model year or rssi is not
     * an integer string, and NullPointerException when gpsAcquired is null.
     */
    public EventRequest constructEventData() {
        Map<String, Object> eventData = new HashMap<String, Object>();
        HashMap<String, Object> device = new HashMap<String, Object>();
        HashMap<String, Object> vehicle = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> inputTestResults = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> peripherals = new HashMap<String, Object>();
        HashMap<String, Object> inputResults = new HashMap<String, Object>();
        HashMap<String, Object> testStatus = new HashMap<String, Object>();
        HashMap<String, Object> asset = new HashMap<String, Object>();
        HashMap<String, Object> testInfo = new HashMap<String, Object>();
        int seq = 0;

        // The counter is kept outside the record, so every call on any record takes the next
        // number. getInt defaults to 0, so the first event ever built gets seq 1.
        SharedPreferences sharedPreferences = ApplicationContextProvider.getContext().getSharedPreferences("seqPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        seq = sharedPreferences.getInt("seq", 0);
        seq ++;
        editor.putInt("seq",seq);
        // commit writes synchronously before the event is built, so a call that later throws from
        // a parse has still advanced the counter.
        editor.commit();
        EventRequest eventRequest = new EventRequest();
        eventRequest.setType("telematics");

        //Raw Data
        // Occurred date
        eventRequest.setOcrdDt(installDateString);
        eventRequest.setObsvdDt(installDateString);
        PVTData pvtData = new PVTData();
        // loc holds longitude at index 0 and latitude at index 1.
        Double loc[] = new Double[2];
        try {
            loc[0] = new Double(gpsLongitude);
            loc[1] = new Double(gpsLatitude);
            pvtData.setLoc(loc);
        } catch (Exception e) {
                loc[0] = 0.0;
                loc[1] = 0.0;
                pvtData.setLoc(loc);
        }
        // Altitude, heading and speed are sent as fixed 0.0 whatever gpsAltitude and gpsHeading
        // hold.
        pvtData.setAlt(0.0);
        pvtData.setHeading(0.0);
        pvtData.setSpeed(0.0);
        pvtData.setPvtDt(installDateString);

        eventRequest.setPvt(pvtData);

        newEventData(eventData,"seq",seq);
        newEventData(eventData,"workOrder",workOrder);
        newEventData(eventData,"taskNumber",taskNumber);
        newEventData(eventData,"installerId",installerID);
        newEventData(eventData,"installType",installType);
        newEventData(eventData,"installerAppVersion",appVersion);
        newEventData(eventData,"eventFormatVersion",INSTALL_DATA_FORMAT_VERSION);

        newEventData(device,"sn",serialNumber);
        newEventData(device,"mdl",mftgModel);
        newEventData(device,"mnf",mftg);
        // device is put even when all three values were skipped, so the event always carries a
        // device map, which may be empty.
        eventData.put("device",device);

        // Put directly rather than through newEventData, so an empty or null vdInstallType is
        // still sent.
        eventData.put("installMode",vdInstallType);


        if (DeviceType.isAssetType(deviceType)) {
            //add asset data
            newEventData(asset,"sn",assetSn);
            newEventData(asset,"name",name);
            newEventData(asset,"mdl",assetModel);
            newEventData(asset,"mnf",assetMake);
            if (assetModelYear != null && !assetModelYear.isEmpty()) {
                newEventData(asset,"mdlYr",Integer.parseInt(assetModelYear));
            }
            newEventData(asset,"type",assetType);
            eventData.put("asset",asset);

            newEventData(testInfo,"engineRunTimeSrc",ehSrc);
            newEventData(testInfo,"hdCablePn",HdCablePart);
            // engineHours starts empty, so testInfo is normally added; only a null engineHours
            // leaves testInfo out of an asset event.
            if (engineHours != null) {
                try {
                    newEventData(testInfo, "engineRuntimeHours", Double.parseDouble(engineHours));
                } catch (Exception e) {
                    newEventData(testInfo, "engineRuntimeHours", (double) 0);
                }
                eventData.put("testInfo",testInfo);
            }

        } else {
            //vehicle data

            newEventData(vehicle,"lic",license);
            newEventData(vehicle,"sn",vin);
            newEventData(vehicle,"mdl",vehicleModel);
            newEventData(vehicle,"mnf",vehicleMake);
            if (vehicleYear != null && !vehicleYear.isEmpty()) {
                newEventData(vehicle, "mdlYr", Integer.parseInt(vehicleYear));
            }
            newEventData(vehicle,"name",name);

            eventData.put("vehicle",vehicle);

            newEventData(testInfo,"odometerSrc",odometerSrc);
            if (odometer != null && !odometer.isEmpty()) {
                newEventData(testInfo, "odometer", Long.parseLong(odometer));
            }
            if (engineHours != null) {
                try {
                    newEventData(testInfo, "engineRuntimeHours", Double.parseDouble(engineHours));
                } catch (Exception e) {
                    newEventData(testInfo, "engineRuntimeHours", (double) 0);
                }

            }
            newEventData(testInfo,"engineRunTimeSrc",ehSrc);
            newEventData(testInfo,"hdCablePn",HdCablePart);
            newEventData(testInfo,"busType",busType);
            if (fuel != null) {
                try {
                    newEventData(testInfo, "fuelLevel", Double.parseDouble(fuel)/1000);
                } catch (Exception e) {
                    newEventData(testInfo, "fuelLevel", (double) 0);
                }
            }
            newEventData(testInfo,"vdTestCount",vdTestCount);
            newEventData(testInfo,"vdTestDuration",vdTestTotalDuration/1000);
            newEventData(testInfo,"vdTestFailureReason",vdTestFailReason);
            newEventData(testInfo,"vdTestFixApplied",vdTestFixReason);

            // In this branch testInfo is always put and always holds vdTestCount and
            // vdTestDuration, since those go through the long overload.
            eventData.put("testInfo",testInfo);
        }

        //inputTestResults
        if (swStatus != null) {
            if (switchDefinition != null && !switchDefinition.isEmpty()) {
                inputResults.put("inputDefinition",switchDefinition);
                inputTestResults.add(inputResults);
            }
            // With {NA, ON, NA, OFF}, this adds input2=ON and then input4=OFF, each as its own
            // single-entry map.
            for (int index = 0; index < swStatus.length ; index ++) {
                if (swStatus[index] != null && !swStatus[index].equals("NA")) {
                    HashMap<String, Object> input = new HashMap<String, Object>();
                    input.put("input"+(index + 1),swStatus[index]);
                    inputTestResults.add(input);
                }
            }
            eventData.put("inputTestResults",inputTestResults);
        }

        //peripherals
        if (peripheralType != null &&
                peripheralTestStatus != null) {

            newEventData(peripherals,"uiDeviceSN",peripheralSN);
            newEventData(peripherals,"uiDeviceInstall",peripheralTestStatus);
            newEventData(peripherals,"uiDeviceType",peripheralType);

            eventData.put("peripherals",peripherals);
        }

        newEventData(eventData,"preInstallationInspectionId",preInspectionId);
        newEventData(eventData,"postInstallationInspectionId",postInspectionId);
        newEventData(eventData,"postInstallationInspectionSignatureId",signatureTemplateId);


        if (DeviceType.isAssetType(deviceType)) {
            newEventData(testStatus, "engineTest", vehicleDiscStatus);
        } else {
            newEventData(testStatus, "ignTest", ignAcquired);
            newEventData(testStatus, "vDTest", vehicleDiscStatus);
        }
        newEventData(testStatus,"gpsTest",gpsAcquired);
        newEventData(testStatus,"commTest",cellAcquired);

        //Extra GPS params
        if (gpsAcquired.equals("PASS")) {
            newEventData(testStatus, "gpsStatus", "good");
        } else {
            newEventData(testStatus, "gpsStatus", "bad");
        }

        if (rssi != null && !rssi.isEmpty()) {
            newEventData(eventData,"rssi",Integer.parseInt(rssi));
        }
        // testStatus is always put and always holds at least gpsStatus.
        eventData.put("testStatus",testStatus);

        // Finally set the event data
        eventRequest.setEventData(eventData);

        return eventRequest;
    }
}
