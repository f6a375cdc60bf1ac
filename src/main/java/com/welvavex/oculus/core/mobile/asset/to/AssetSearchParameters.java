/*
 * Packs the two search values, sn and accountTId, into a Parcelable so they can travel between
 * Android components. Both are written and read back as strings, sn first and accountTId second.
 */
package com.welvavex.oculus.core.mobile.asset.to;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetSearchParameters implements Parcelable {

    private String sn;
    private String accountTId;

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public  AssetSearchParameters(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public, unlike the Parcel constructors of the other asset classes. It must read sn before
     * accountTId to match writeToParcel, or the two values swap.
     */
    public AssetSearchParameters(Parcel in){
        sn = in.readString();
        accountTId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sn);
        parcel.writeString(accountTId);
    }

    public static final Creator<AssetSearchParameters> CREATOR = new Creator<AssetSearchParameters>() {
        @Override
        public AssetSearchParameters createFromParcel(Parcel in) {
            return new AssetSearchParameters(in);
        }

        @Override
        public AssetSearchParameters[] newArray(int size) {
            return new AssetSearchParameters[size];
        }
    };

    @Override
    public String toString() {
        return "Asset{," +
                " sn='" + sn +'\'' +
                ", accountTId='" + accountTId +'\'' +
                '}';
    }

}
