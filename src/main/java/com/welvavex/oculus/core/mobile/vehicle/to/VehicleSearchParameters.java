/*
 * Carries two strings, a name and an account id, between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle them in the same order: name first, then
 * accountTId.
 */
package com.welvavex.oculus.core.mobile.vehicle.to;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleSearchParameters implements Parcelable{
    private String name;
    private String accountTId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    /* Parcelable interface */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves both fields null until they are set.
     */
    public VehicleSearchParameters(){};

    /**
     * This constructor is public, so code outside CREATOR can also rebuild an instance from a
     * parcel. It must read name before accountTId to match writeToParcel.
     */
    public VehicleSearchParameters(Parcel parcel){
        this.name = parcel.readString();
        this.accountTId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.accountTId);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<VehicleSearchParameters> CREATOR = new Parcelable.Creator<VehicleSearchParameters>() {
        @Override
        public VehicleSearchParameters createFromParcel(Parcel source) {
            return new VehicleSearchParameters(source);
        }

        @Override
        public VehicleSearchParameters[] newArray(int size) {
            return new VehicleSearchParameters[size];
        }
    };

    @Override
    public String toString() {
        return "Vehicle{" +
                ", name='" + name + '\'' +
                ", accountTId='" + accountTId + '\'' +
                '}';
    }
}
