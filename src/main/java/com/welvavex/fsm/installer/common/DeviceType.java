/*
 * Maps a sensor model string such as "TVG675" to a fixed set of capability flags, a test timer
 * value, a name prefix and a scale factor, all held in one mutable instance. The constructor and
 * setType(String) pick the settings from the model, and setType(String, long) applies the same
 * settings and then replaces only the timer. The static helpers need no instance: they test or map
 * the three-digit prefix at the start of a name to a model string, or test whether a model string
 * is one of the two asset models.
 */
package com.welvavex.fsm.installer.common;

/**
 * This class is used to get the details about the device type according to the TVG
 * like if multi TDI needs to be enabled device auto detection etc.
 */
public class DeviceType {
    /**
     * Model strings recognised by setType; TVG370 has a constant here but no branch in setType, so
     * it gets no settings there.
     */
    static final public String SENSOR_TYPE_TVG370 = "TVG370";
    static final public String SENSOR_TYPE_TVG670 = "TVG670";
    static final public String SENSOR_TYPE_TVG675 = "TVG675";
    static final public  String SENSOR_TYPE_TVG680 = "TVG680";
    static final public  String SENSOR_TYPE_TVG685 = "TVG685";
    /**
     * Returned by getSensorTypeFromName when a name starts with none of the four prefixes it
     * checks.
     */
    static final public String SENSOR_TYPE_NONE = "";
    /**
     * Each prefix is three different digits, so at most one can match the start of a name and the
     * order of the startsWith checks never changes the result.
     */
    static final public String SENSOR_PREFIX_TVG370 = "370";
    static final public String SENSOR_PREFIX_TVG670 = "670";
    static final public String SENSOR_PREFIX_TVG675 = "675";
    static final public  String SENSOR_PREFIX_TVG680 = "680";
    static final public  String SENSOR_PREFIX_TVG685 = "685";
    
    boolean odometerChangeIgnitionCheck = false;
    
    boolean autoDetectFeature = false;
    String type;
    boolean vspEnabled = false;
    boolean satelliteModemSupported = false;
    boolean tdi100Supported = false;
    boolean tdi150Supported = false;
    boolean assetType = false; // TVG680 and TVG685 are asset types
    /**
     * Set by setType to 60 * 1000 = 60000 for TVG675, TVG680 and TVG685, and to 5 * 60 * 1000 =
     * 300000 for TVG670; setType(String, long) and setVdTestTimer replace it.
     */
    long vdTestTimer;
    int busEngineHoursScaleFactor;
    String typePrefix;
    
    public boolean isVspEnabled() {
        return vspEnabled;
    }
    
    public boolean isAssetType() {
        return assetType;
    }


    /**
     * Null-safe exact match: only "TVG680" or "TVG685" returns true, so a bare prefix such as
     * "680" returns false.
     */
    public static boolean isAssetType(String type) {
        return ((null != type) && (type.equals(SENSOR_TYPE_TVG680) || type.equals(SENSOR_TYPE_TVG685)));
    }

    public void setVspEnabled(boolean vspEnabled) {
        this.vspEnabled = vspEnabled;
    }
    
    public boolean isTdi100Supported() {
        return tdi100Supported;
    }
    
    public boolean isTdi150Supported() {
        return tdi150Supported;
    }

    public boolean isSatelliteModemSupported() {
        return satelliteModemSupported;
    }
    
    /**
     * type must not be null, because setType calls type.equals on it and would throw
     * NullPointerException.
     */
    public DeviceType(String type) {
        this.type = type;
        setType(type);
    }
    
    /**
     * Each of the four branches assigns all nine settings fields, so moving one instance from
     * TVG675 to TVG670 leaves no TVG675 flags behind; a type that matches no branch, including
     * TVG370 or "", only updates type and keeps the earlier settings, which for a new instance are
     * the field defaults.
     */
    public void setType(String type) {
        this.type = type;
        if (type.equals(SENSOR_TYPE_TVG675)) {
            autoDetectFeature = true;
            satelliteModemSupported = false;
            assetType = false;
            
            vspEnabled = true;
            tdi100Supported = true;
            tdi150Supported = true;
            vdTestTimer = 60 * 1000L ;
            typePrefix = SENSOR_PREFIX_TVG675;
            busEngineHoursScaleFactor = 60;
            
        }
        else if (type.equals(SENSOR_TYPE_TVG670)) {
            autoDetectFeature = false;
            vspEnabled = false;
            satelliteModemSupported = false;
            tdi100Supported = false;
            tdi150Supported = false;
            assetType = false;
            vdTestTimer = 5 * 60 * 1000L;
            typePrefix = SENSOR_PREFIX_TVG670;
            busEngineHoursScaleFactor = 24000;

        }
        else if (type.equals(SENSOR_TYPE_TVG680)) {
            vspEnabled = false;
            autoDetectFeature = true;
            assetType = true;

            satelliteModemSupported = false;// for TVG 680 this must be false
            tdi100Supported = false;// for TVG 680
            tdi150Supported = false;// for TVG 680
            vdTestTimer = 60 * 1000L;
            typePrefix = SENSOR_PREFIX_TVG680;
            busEngineHoursScaleFactor = 60;

        }
        else if (type.equals(SENSOR_TYPE_TVG685)) {
            vspEnabled = false;
            autoDetectFeature = true;
            assetType = true;

            satelliteModemSupported = true;// for TVG 685 this must be true
            tdi100Supported = false;// for TVG 685
            tdi150Supported = false;// for TVG 685
            vdTestTimer = 60 * 1000L;

            typePrefix = SENSOR_PREFIX_TVG685;
            busEngineHoursScaleFactor = 60;

        }

    }
    
    /**
     * Runs setType(type) first, so every setting is reset for the model, and then replaces only
     * the timer; for example setType("TVG670", 30000L) ends with vdTestTimer 30000 instead of
     * 300000 and all other TVG670 settings unchanged. For an unknown type the given timer is not
     * applied.
     */
    public void setType(String type, long vdTestTimer) {
        //for setting manually both sensor type and VDT time
        setType(type);
        this.type = type;
        if (type.equals(SENSOR_TYPE_TVG675)) {
            autoDetectFeature = true;
            vspEnabled = true;
            this.vdTestTimer = vdTestTimer;
            typePrefix = SENSOR_PREFIX_TVG675;
            busEngineHoursScaleFactor = 60;

        }
        else if (type.equals(SENSOR_TYPE_TVG670)) {
            autoDetectFeature = false;
            this.vdTestTimer = vdTestTimer;
            typePrefix = SENSOR_PREFIX_TVG670;
            busEngineHoursScaleFactor = 24000;

        }
        else if (type.equals(SENSOR_TYPE_TVG680)) {
            autoDetectFeature = true;
            assetType = true;
            this.vdTestTimer = vdTestTimer;
            typePrefix = SENSOR_PREFIX_TVG680;
            busEngineHoursScaleFactor = 60;

        }
        else if (type.equals(SENSOR_TYPE_TVG685)) {
            autoDetectFeature = true;
            assetType = true;
            satelliteModemSupported = true;
            this.vdTestTimer = vdTestTimer;
            typePrefix = SENSOR_PREFIX_TVG685;
            busEngineHoursScaleFactor = 60;

        }
    }
    
    public String getType() {
        return type;
    }

    public String getTypePrefix(){return typePrefix;}
    
    public long getVdTestTimer() {
        return vdTestTimer;
    }
    
    public void setVdTestTimer(long vdTestTimer) {
        this.vdTestTimer = vdTestTimer;
    }
    
    public int getBusEngineHoursScaleFactor() {
        return busEngineHoursScaleFactor;
    }

    public void setBusEngineHoursScaleFactor(int busEngineHoursScaleFactor) {
        this.busEngineHoursScaleFactor = busEngineHoursScaleFactor;
    }

    public static boolean containsSupportedPrefix(String name){
        return ((name != null) && (name.startsWith(DeviceType.SENSOR_PREFIX_TVG670) ||
                name.startsWith(DeviceType.SENSOR_PREFIX_TVG675) ||
                name.startsWith(DeviceType.SENSOR_PREFIX_TVG680) ||
                name.startsWith(DeviceType.SENSOR_PREFIX_TVG685) ));
    }

    /**
     * "6851234" gives "TVG685", while "3701234" gives "" because the TVG370 prefix is not checked;
     * a null name throws NullPointerException, so callers can check first with the null-safe
     * containsSupportedPrefix, which accepts exactly the names this method maps.
     */
    public static String getSensorTypeFromName(String name){
        if(name.startsWith(SENSOR_PREFIX_TVG670)) return SENSOR_TYPE_TVG670;
        else if(name.startsWith(SENSOR_PREFIX_TVG675)) return SENSOR_TYPE_TVG675;
        else if(name.startsWith(SENSOR_PREFIX_TVG680)) return SENSOR_TYPE_TVG680;
        else if(name.startsWith(SENSOR_PREFIX_TVG685)) return SENSOR_TYPE_TVG685;
        else return SENSOR_TYPE_NONE;
    }
    /**
     * Returns the same value as getSensorTypeFromName for every name, using an empty literal where
     * that method uses SENSOR_TYPE_NONE.
     */
    public static String getSensorModelFromName(String name){
        if(name.startsWith(SENSOR_PREFIX_TVG670)) return SENSOR_TYPE_TVG670;
        else if(name.startsWith(SENSOR_PREFIX_TVG675)) return SENSOR_TYPE_TVG675;
        else if(name.startsWith(SENSOR_PREFIX_TVG680)) return SENSOR_TYPE_TVG680;
        else if(name.startsWith(SENSOR_PREFIX_TVG685)) return SENSOR_TYPE_TVG685;
        else return "";
    }
}
