/*
 * Holds one key k and value v as strings, used for the entries of an Event, and carries them
 * across Android Parcels in the order k then v. toString is not overridden, so an Event's printed
 * eventData list shows each entry's class name and hash rather than its key and value.
 */
package com.welvavex.oculus.core.mobile.events.to.v3;

import android.os.Parcel;
import android.os.Parcelable;

public class EventData implements Parcelable {
    public static final Parcelable.Creator<EventData> CREATOR = new Parcelable.Creator<EventData>() {

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }

        @Override
        public EventData createFromParcel(Parcel source) {
            return new EventData(source);
        }
    };
    private String k;
    private String v;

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

    protected EventData(Parcel in) {
        k = in.readString();
        v = in.readString();
    }

    public EventData() {
    }

}
