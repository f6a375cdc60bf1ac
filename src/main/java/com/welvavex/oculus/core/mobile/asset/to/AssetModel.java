/*
 * Carries one asset model entry as five strings between Android components as a Parcelable. The
 * write order in writeToParcel and the read order in the protected Parcel constructor must stay
 * identical, because CREATOR rebuilds instances through that constructor.
 */
package com.welvavex.oculus.core.mobile.asset.to;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetModel implements Parcelable {

    private String mdl;
    private String descr;
    private String tId;
    private String mnf;
    private String accountTId;

    public String getMdl() {
        return mdl;
    }

    public void setMdl(String mdl) {
        this.mdl = mdl;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getMnf() {
        return mnf;
    }

    public void setMnf(String mnf) {
        this.mnf = mnf;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    /**
     * Leaves all five fields null until the setters fill them.
     */
    public AssetModel(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is mdl, mnf, descr, tId, accountTId, which differs from the declaration
        // order. The Parcel constructor follows this write order, so the two must change together.
        parcel.writeString(mdl);
        parcel.writeString(mnf);
        parcel.writeString(descr);
        parcel.writeString(tId);
        parcel.writeString(accountTId);
    }

    protected AssetModel(Parcel in) {
        mdl = in.readString();
        mnf = in.readString();
        descr = in.readString();
        tId = in.readString();
        accountTId = in.readString();
    }

    public static final Creator<AssetModel> CREATOR = new Creator<AssetModel>() {
        @Override
        public AssetModel createFromParcel(Parcel in) {
            return new AssetModel(in);
        }

        @Override
        public AssetModel[] newArray(int size) {
            return new AssetModel[size];
        }
    };
    @Override
    public String toString() {
        // Null fields print as the text null.
        return "Asset{" +
                "accountTId='" + accountTId + '\'' +
                ", mdl='" + mdl + '\'' +
                ", mnf='" + mnf  + '\''+
                ", desc='" + descr +'\'' +
                ", tId='" + tId +'\'' +
                '}';
    }
}
