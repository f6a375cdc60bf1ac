package com.welvavex.oculus.core.mobile.association.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcelable transfer object for one association. writeToParcel and Association(Parcel) must
 * handle the fields in the same order, because the parcel holds only values and no field names.
 */
public class Association implements Parcelable {
    // tId that identifies this association
    String tId;
    // short name for the association
    String name;
    // description of the association
    String descr;
    //primary tId , when we request associtionList with parentId.
    // scondary tId , when we request associtionList with childId.
    String pmryTId;
    /**
     * Exactly one of pmryTId and scdyTId is described as the request side: the primary for
     * parentId queries, the secondary for childId queries.
     */
    String scdyTId;
    // tId of the account this association belongs to
    String accountTId;
    // type of association tId
    String type;
    // indicates if this object is "ACTIVE", "INACTIVE" or any other custom state defined by user
    String lifeState;
    // indicates the time when the association was created
    String crtTd;
    // indicates the last time when the association was updated
    String uptDt;
    // indicates the startDate-time of the association
    String startDt;
    // indicates the endDate-time of the association
    String endDt;
    // an object containing a list of predefined & custom key/value pairs that need to be stored with the association
    HashMap<String, String> prop;
    // 0 - Default State when record is added to db
    // 1 - Added in Server ( or) when record is inserted to db by other API's
    // 2- Updated to server
    int syncStatus;
    // this variable indicates how much a record has been retried on the server
    int retryCount;
    // 1-deleted 0- not deleted
    int isDeleted;
    //refers the association Query Param
    String queryParam;
    public String getUptDt() {
        return uptDt;
    }

    public void setUptDt(String uptDt) {
        this.uptDt = uptDt;
    }

    public String getStartDt() {
        return startDt;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getScdyTId() {
        return scdyTId;
    }

    public void setScdyTId(String scdyTId) {
        this.scdyTId = scdyTId;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLifeState() {
        return lifeState;
    }

    public void setLifeState(String lifeState) {
        this.lifeState = lifeState;
    }

    public String getCrtTd() {
        return crtTd;
    }

    public void setCrtTd(String crtTd) {
        this.crtTd = crtTd;
    }

    public String getEndDt() {
        return endDt;
    }

    public void setEndDt(String endDt) {
        this.endDt = endDt;
    }

    public HashMap<String, String> getProp() {
        return prop;
    }

    public void setProp(HashMap<String, String> prop) {
        this.prop = prop;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(String queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is thirteen strings, then prop, then syncStatus, retryCount and isDeleted.
        // Association(Parcel) reads in this same order, so a reordered or added field must change
        // both places. Otherwise every later value lands in the wrong field.
        out.writeString(this.tId);
        out.writeString(this.name);
        out.writeString(this.descr);
        out.writeString(this.pmryTId);
        out.writeString(this.scdyTId);
        out.writeString(this.accountTId);
        out.writeString(this.type);
        out.writeString(this.lifeState);
        out.writeString(this.crtTd);
        out.writeString(this.uptDt);
        out.writeString(this.startDt);
        out.writeString(this.endDt);
        out.writeString(this.queryParam);
        // The map goes after queryParam, not in declaration order, and the reader expects it
        // exactly here.
        out.writeMap(prop);
        out.writeInt(syncStatus);
        out.writeInt(retryCount);
        out.writeInt(this.isDeleted);
    }

    /**
     * Android finds this factory by the field name CREATOR to rebuild instances from a parcel, so
     * the name must not change.
     */
    public static final Parcelable.Creator<Association> CREATOR
            = new Parcelable.Creator<Association>() {
        public Association createFromParcel(Parcel in) {
            return new Association(in);
        }

        public Association[] newArray(int size) {
            return new Association[size];
        }
    };

    /**
     * Mirrors writeToParcel step for step. A missing or extra read shifts every following value.
     */
    public Association(Parcel in) {
        tId = in.readString();
        name = in.readString();
        descr = in.readString();
        pmryTId = in.readString();
        scdyTId = in.readString();
        accountTId = in.readString();
        type = in.readString();
        lifeState = in.readString();
        crtTd = in.readString();
        uptDt = in.readString();
        startDt = in.readString();
        endDt = in.readString();
        queryParam = in.readString();
        // The map comes back unchecked as HashMap<String, String>. Only String keys and values
        // keep that type true.
        prop = in.readHashMap(HashMap.class.getClassLoader());
        syncStatus = in.readInt();
        retryCount = in.readInt();
        isDeleted = in.readInt();
    }

    /**
     * All fields start null or 0, so a new object has syncStatus 0 (the default state) and
     * isDeleted 0 (not deleted).
     */
    public Association() {
    }

    public String getPmryTId() {
        return pmryTId;
    }

    public void setPmryTId(String pmryTId) {
        this.pmryTId = pmryTId;
    }

    @Override
    public String toString() {
        return "Association{" +
                "tId='" + tId + '\'' +
                ", name='" + name + '\'' +
                ", descr='" + descr + '\'' +
                ", pmryTId='" + pmryTId + '\'' +
                ", scdyTId='" + scdyTId + '\'' +
                ", accountTId='" + accountTId + '\'' +
                ", type='" + type + '\'' +
                ", lifeState='" + lifeState + '\'' +
                ", crtTd='" + crtTd + '\'' +
                ", uptDt='" + uptDt + '\'' +
                ", startDt='" + startDt + '\'' +
                ", endDt='" + endDt + '\'' +
                ", prop=" + prop +
                ", syncStatus=" + syncStatus +
                ", retryCount=" + retryCount +
                ", queryParam=" + queryParam +
                '}';
    }
}
