/*
 * Holds the fields that events have in common; Event extends this class and writes its protected
 * fields straight into its Parcel, since this class is not Parcelable itself. Most String getters
 * trim with StringUtils.trim, which keeps null as null, while the date, tId and accountTId getters
 * return the stored value unchanged. appFamilyValueSet records whether setAppFamily has been
 * called.
 */
package com.welvavex.oculus.core.mobile.events.to.v3;

import com.welvavex.oculus.core.mobile.events.to.PVTData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseEvent {

    protected String accountTId;
    protected String tId;
    protected List<AppFamily> appFamily;
    /**
     * setAppFamily sets this to true even when it is passed null, which tells a list explicitly
     * set to null apart from one never set; setAppFamilyValueSet can override it either way.
     */
    protected boolean appFamilyValueSet;
    protected String appId;
    protected String appName;
    protected String objTId;
    protected String obsvdDt;
    protected String ocrdDt;
    protected PVTData pvt;
    protected String rawData;
    protected String reason;
    protected String recvdDt;
    protected String type;
    protected String userId;

    public List<AppFamily> getAppFamily() {
        return appFamily;
    }

    /**
     * Only the returned copy is trimmed; the stored value, which toString and Event's Parcel
     * writing use, keeps its whitespace.
     */
    public String getAppId() {
        return StringUtils.trim(appId);
    }

    public String getAppName() {
        return StringUtils.trim(appName);
    }

    public String getObjTId() {
        return StringUtils.trim(objTId);
    }

    /**
     * Date strings are returned as stored, without trimming.
     */
    public String getObsvdDt() {
        return obsvdDt;
    }

    public String getOcrdDt() {
        return ocrdDt;
    }

    public PVTData getPvt() {
        return pvt;
    }

    public String getRawData() {
        return StringUtils.trim(rawData);
    }

    public String getReason() {
        return StringUtils.trim(reason);
    }

    public String getRecvdDt() {
        return recvdDt;
    }

    public String getType() {
        return StringUtils.trim(type);
    }

    public String getUserId() {
        return StringUtils.trim(userId);
    }

    public boolean isAppFamilyValueSet() {
        return appFamilyValueSet;
    }

    /**
     * Calling setAppFamilyValueSet(false) after this clears the flag but keeps the list.
     */
    public void setAppFamily(List<AppFamily> appFamily) {
        this.appFamily = appFamily;
        this.appFamilyValueSet = true;
    }

    public void setAppFamilyValueSet(boolean appFamilyValueSet) {
        this.appFamilyValueSet = appFamilyValueSet;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setObjTId(String objTId) {
        this.objTId = objTId;
    }

    public void setObsvdDt(String obsvdDt) {
        this.obsvdDt = obsvdDt;
    }

    public void setOcrdDt(String ocrdDt) {
        this.ocrdDt = ocrdDt;
    }

    public void setPvt(PVTData pvt) {
        this.pvt = pvt;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRecvdDt(String recvdDt) {
        this.recvdDt = recvdDt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Unlike most identifier getters here, getTId and getAccountTId return the value without
     * trimming.
     */
    public void setTId(String tid) {
        this.tId = tid;
    }

    public String getTId() {
        return tId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    public String getAccountTId() {
        return accountTId;
    }


    @Override
    public String toString() {
        // Prints the raw fields, so any whitespace the getters would trim still shows.
        return "BaseEvent{" +
                "accountTId='" + accountTId + '\'' +
                ", tId='" + tId + '\'' +
                ", appFamily=" + appFamily +
                ", appFamilyValueSet=" + appFamilyValueSet +
                ", appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", objTId='" + objTId + '\'' +
                ", obsvdDt='" + obsvdDt + '\'' +
                ", ocrdDt='" + ocrdDt + '\'' +
                ", pvt=" + pvt +
                ", rawData='" + rawData + '\'' +
                ", reason='" + reason + '\'' +
                ", recvdDt='" + recvdDt + '\'' +
                ", type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
