/*
 * Holds one account record as plain strings plus a string-to-string map, and lets Android pass it
 * between components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together or values land in the wrong fields. Getters and setters give direct access with
 * no checks, so any field may be null.
 */
package com.welvavex.oculus.core.mobile.account.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Accounts implements Parcelable {
    private String companyTId;

    private String tId;
    private String name;
    private String lifeState;
    private String type;
    private String descr;
    private String crtdDt;
    private String uptdDt;

    /**
     * Map of string pairs carried with the account; it stays null until set or read from a parcel.
     */
    private HashMap<String,String> GMGR;

    /**
     * Leaves every field null; values come in through the setters.
     */
    public Accounts()
    {

    }

    public Accounts(Parcel parcel)
    {
        // Reads in the order writeToParcel writes, tId first and then companyTId, though the
        // fields are declared the other way round; changing the order on one side alone would swap
        // their values.
        tId = parcel.readString();
        companyTId = parcel.readString();
        name = parcel.readString();
        lifeState = parcel.readString();
        type = parcel.readString();
        descr = parcel.readString();
        crtdDt = parcel.readString();
        uptdDt = parcel.readString();
        // The map comes back as a raw HashMap, read with HashMap's own class loader, which is
        // enough for the String keys and values writeMap stored.
        GMGR = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tId);
        dest.writeString(companyTId);
        dest.writeString(name);
        dest.writeString(lifeState);
        dest.writeString(type);
        dest.writeString(descr);
        dest.writeString(crtdDt);
        dest.writeString(uptdDt);
        // A null map is written as null and read back as null.
        dest.writeMap(GMGR);
    }

    /**
     * Android uses this to rebuild Accounts objects, singly or as arrays, from a Parcel.
     */
    public static final Parcelable.Creator<Accounts> CREATOR = new Parcelable.Creator<Accounts>() {
        public Accounts createFromParcel(Parcel in) {
            return new Accounts(in);
        }

        public Accounts[] newArray(int size) {
            return new Accounts[size];
        }
    };

    public String getCompanyTId() {
        return companyTId;
    }

    public void setCompanyTId(String companyTId) {
        this.companyTId = companyTId;
    }

    public String getCrtdDt() {
        return crtdDt;
    }

    public void setCrtdDt(String crtdDt) {
        this.crtdDt = crtdDt;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public HashMap<String, String> getGMGR() {
        return GMGR;
    }

    public void setGMGR(HashMap<String, String> GMGR) {
        this.GMGR = GMGR;
    }

    public String getLifeState() {
        return lifeState;
    }

    public void setLifeState(String lifeState) {
        this.lifeState = lifeState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUptdDt() {
        return uptdDt;
    }

    public void setUptdDt(String uptdDt) {
        this.uptdDt = uptdDt;
    }

    @Override
    public String toString() {
        // Lists every field, the map through its own toString.
        return "Accounts{" +
                "companyTId='" + companyTId + '\'' +
                ", tId='" + tId + '\'' +
                ", name='" + name + '\'' +
                ", lifeState='" + lifeState + '\'' +
                ", type='" + type + '\'' +
                ", descr='" + descr + '\'' +
                ", crtdDt='" + crtdDt + '\'' +
                ", uptdDt='" + uptdDt + '\'' +
                ", GMGR=" + GMGR +
                '}';
    }
}
