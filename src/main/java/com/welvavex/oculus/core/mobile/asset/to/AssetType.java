/*
 * Parcelable holder for an asset type made of four strings: name, descr, tId and accountTId.
 * writeToParcel flattens them in that order, and the protected Parcel constructor that CREATOR
 * calls reads them back in the same order.
 */
package com.welvavex.oculus.core.mobile.asset.to;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetType implements Parcelable {

    /**
     * Reached through getType and setType, so the value callers set as the type is stored here and
     * parcelled first.
     */
    private String name;
    private String descr;
    private String tId;
    private String accountTId;

    public String getType() {
        return name;
    }

    public void setType(String type) {
        this.name = type;
    }

    public String getDesc() {
        return descr;
    }

    public void setDesc(String descr) {
        this.descr = descr;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    public AssetType(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(descr);
        parcel.writeString(tId);
        parcel.writeString(accountTId);
    }

    /**
     * Reading out of this order would shift values; for example, descr would end up in name.
     */
    protected AssetType(Parcel in) {
        name = in.readString();
        descr = in.readString();
        tId = in.readString();
        accountTId = in.readString();
    }

    public static final Creator<AssetType> CREATOR = new Creator<AssetType>() {
        @Override
        public AssetType createFromParcel(Parcel in) {
            return new AssetType(in);
        }

        @Override
        public AssetType[] newArray(int size) {
            return new AssetType[size];
        }
    };
    @Override
    public String toString() {
        return "Asset{" +
                "accountTId='" + accountTId + '\'' +
                ", type='" + name + '\'' +
                ", desc='" + descr +'\'' +
                ", tId='" + tId +'\'' +
                '}';
    }

}
