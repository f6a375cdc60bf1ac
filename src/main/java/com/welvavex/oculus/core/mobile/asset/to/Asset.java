/*
 * Holds one asset record as twelve String fields and lets Android pass it between components as a
 * Parcelable. An instance is built empty and filled through the setters, or rebuilt by CREATOR
 * from a Parcel. writeToParcel flattens the fields in a fixed order, and the protected Parcel
 * constructor reads them back in that same order. toString renders every field for logging.
 */
package com.welvavex.oculus.core.mobile.asset.to;

import android.os.Parcel;
import android.os.Parcelable;

public class Asset implements Parcelable {

    private String mdlTId;
    private String typeTId;

    public String getMdlTId() {
        return mdlTId;
    }

    public void setMdlTId(String mdlTId) {
        this.mdlTId = mdlTId;
    }

    public String getTypeTId() {
        return typeTId;
    }

    public void setTypeTId(String typeTId) {
        this.typeTId = typeTId;
    }

    /**
     * Any field may be null; Parcel.writeString accepts null and readString gives it back as null,
     * so unset fields survive a round trip.
     */
    private String type;
    private String mdl;
    private String mdlYr;
    private String sn;
    private String name;
    private String tId;
    private String accountTId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMdl() {
        return mdl;
    }

    public void setMdl(String mdl) {
        this.mdl = mdl;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getMdlYr() {
        return mdlYr;
    }

    public void setMdlYr(String mdlYr) {
        this.mdlYr = mdlYr;
    }

    public String getMnf() {
        return mnf;
    }

    public void setMnf(String mnf) {
        this.mnf = mnf;
    }

    /**
     * Declared below its accessors, but mnf is still the third string in the parcel order.
     */
    private String mnf;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    private  String brand;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMakeCode() {
        return makeCode;
    }

    public void setMakeCode(String makeCode) {
        this.makeCode = makeCode;
    }

    private  String makeCode;


    /**
     * Leaves every field null until the setters fill it.
     */
    public Asset(){

    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors, only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes is the wire format: the Parcel constructor must read the same
        // twelve strings in the same sequence. A field added here must be added at the same
        // position there, or every later value lands in the wrong field.
        parcel.writeString(mdl);
        parcel.writeString(mdlYr);
        parcel.writeString(mnf);
        parcel.writeString(sn);
        parcel.writeString(type);
        parcel.writeString(name);
        parcel.writeString(tId);
        parcel.writeString(accountTId);
        parcel.writeString(mdlTId);
        parcel.writeString(typeTId);
        parcel.writeString(brand);
        parcel.writeString(makeCode);
    }

    protected Asset(Parcel in) {

        // Mirrors writeToParcel exactly; for example, the seventh string read is tId because tId
        // was the seventh one written.
        mdl = in.readString();
        mdlYr = in.readString();
        mnf = in.readString();
        sn = in.readString();
        type = in.readString();
        name= in.readString();
        tId = in.readString();
        accountTId = in.readString();
        mdlTId=in.readString();
        typeTId=in.readString();
        brand=in.readString();
        makeCode=in.readString();
    }

    /**
     * Android finds this field by name to rebuild Asset objects and allocate arrays of them, so it
     * must stay public static final and named CREATOR.
     */
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
    @Override
    public String toString() {
        // String concatenation prints null fields as the text null rather than throwing.
        return "Asset{," +
                " mdl='" + mdl + '\'' +
                ", mdlYr='" + mdlYr + '\'' +
                ", mnf='" + mnf  + '\''+
                ", sn='" + sn +'\'' +
                ", type='" + type +'\'' +
                ", name='" + name + '\''+
                ", tId='" + tId +'\'' +
                "accountTId='" + accountTId +'\'' +
                "mdlTId='" + mdlTId +'\'' +
                "typeTId='" + typeTId +'\'' +
                "brand='" + brand +'\'' +
                "makeCode='" + makeCode +'\'' +
                '}';
    }
}
