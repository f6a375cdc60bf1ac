/*
 * Plain data record for one install-history row: install date, vehicle name and sensor id, plus a
 * status and two free-form extra strings.
 */
package com.welvavex.fsm.installer.common;

public class HistoryPairings {
    public String installDate;
    public String vehicleName;
    public String sensorId;
    public String status;
    public String extra;
    public String extra2;

    /**
     * Used when no status is known: status, extra and extra2 start as empty strings, not null.
     */
    public HistoryPairings(String installDate, String vehicleName, String sensorId){
        this.installDate = installDate;
        this.vehicleName = vehicleName;
        this.sensorId = sensorId;
        this.extra = "";
        this.extra2 = "";
        this.status = "";
    }

    /**
     * extra2 starts empty; it can be set only through setExtra2.
     */
    public HistoryPairings(String installDate, String vehicleName, String sensorId, String status, String extra){
        this.installDate = installDate;
        this.vehicleName = vehicleName;
        this.sensorId = sensorId;
        this.status = status;
        this.extra = extra;
        this.extra2 = "";
    }
    public String getStatus() {
        return status;
    }
    public String getExtra() {
        return extra;
    }
    public String getVehicleName() {
        return vehicleName;
    }
    public String getSensorId() {
        return sensorId;
    }
    public String getExtra2() {
        return extra2;
    }
    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }
}
