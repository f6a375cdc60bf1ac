/*
 * Holds a single key k and value v as strings, and carries them across Android Parcels in the
 * order k then v. equals is not overridden, so two instances with the same pair are still
 * different objects.
 */
package com.welvavex.oculus.core.mobile.events.to.v3;

import android.os.Parcel;
import android.os.Parcelable;

public class AppFamilyData implements Parcelable {
    public static final Parcelable.Creator<AppFamilyData> CREATOR = new Parcelable.Creator<AppFamilyData>() {

        @Override
        public AppFamilyData[] newArray(int size) {
            return new AppFamilyData[size];
        }

        @Override
        public AppFamilyData createFromParcel(Parcel source) {
            return new AppFamilyData(source);
        }
    };
    String k;
    String v;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    // Parcel Functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(k);
        dest.writeString(v);
    }

    protected AppFamilyData(Parcel in) {
        k = in.readString();
        v = in.readString();
    }

    public AppFamilyData() {
    }

    @Override
    public String toString() {
        return "AppFamilyData{" +
                "k='" + k + '\'' +
                ", v='" + v + '\'' +
                '}';
    }
}
