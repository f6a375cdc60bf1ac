/*
 * Carries one v4 event between components as a Parcelable. writeToParcel writes the five v4 fields
 * first and then the inherited BaseEvent fields, and the Parcel constructor reads them back in
 * that same sequence. CREATOR is what Android uses to rebuild an instance from a Parcel, and it
 * delegates to that constructor. Apart from parcels, only eventCode and eventData can be set
 * through this class.
 */
package com.welvavex.oculus.core.mobile.events.to.v4;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavex.oculus.core.mobile.events.to.OdometerData;
import com.welvavex.oculus.core.mobile.events.to.PVTData;
import com.welvavex.oculus.core.mobile.events.to.v3.BaseEvent;

import java.util.Map;

/**
 * A v4 event: BaseEvent plus its code, a map of event data (nested maps and lists allowed), its
 * watchers, object category and odometer data. Parcelable.
 */
public class EventRequest extends BaseEvent implements Parcelable {

    /**
     * Android calls createFromParcel on the receiving side. newArray only allocates a typed array
     * of the given size with every slot null.
     */
    public static final Parcelable.Creator<EventRequest> CREATOR = new Parcelable.Creator<EventRequest>() {

        @Override
        public EventRequest[] newArray(int size) {
            return new EventRequest[size];
        }

        @Override
        public EventRequest createFromParcel(Parcel source) {
            return new EventRequest(source);
        }
    };
    private String eventCode;
    /**
     * Values may be nested maps and lists, but each one must be a type that Parcel's value writer
     * supports for writeToParcel to succeed.
     */
    private Map<String, Object> eventData;
    private Map<String, String> eventWatcher;
    private String objCat;
    private OdometerData odometerData;

    public EventRequest() {
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    public void setEventData(Map<String, Object> eventData) {
        this.eventData = eventData;
    }

    public Map<String, String> getEventWatcher() {
        return eventWatcher;
    }

    public String getObjCat() {
        return objCat;
    }

    public OdometerData getOdometerData() {
        return odometerData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order.
        dest.writeString(eventCode);
        // A null map is written as a null marker, and readHashMap turns that marker back into
        // null.
        dest.writeMap(eventData);
        dest.writeMap(eventWatcher);
        dest.writeString(objCat);
        dest.writeParcelable(odometerData, flags);
        dest.writeString(this.tId);
        dest.writeString(this.accountTId);
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.objTId);
        dest.writeString(this.obsvdDt);
        dest.writeString(this.ocrdDt);
        dest.writeParcelable(this.pvt, flags);
        dest.writeString(this.rawData);
        dest.writeString(this.reason);
        dest.writeString(this.recvdDt);
        dest.writeString(this.type);
        dest.writeString(this.userId);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Adding, removing or reordering a
     * field on one side without the other shifts every later read. Map values are loaded with this
     * class's loader, so custom value types must be reachable from it.
     */
    @SuppressWarnings("unchecked")
    protected EventRequest(Parcel in) {
        ClassLoader loader = EventRequest.class.getClassLoader();
        eventCode = in.readString();
        eventData = in.readHashMap(loader);
        eventWatcher = in.readHashMap(loader);
        objCat = in.readString();
        // A null odometerData was written as a null Parcelable and comes back as null.
        odometerData = in.readParcelable(OdometerData.class.getClassLoader());
        this.tId = in.readString();
        this.accountTId = in.readString();
        this.appId = in.readString();
        this.appName = in.readString();
        this.objTId = in.readString();
        this.obsvdDt = in.readString();
        this.ocrdDt = in.readString();
        this.pvt = in.readParcelable(PVTData.class.getClassLoader());
        this.rawData = in.readString();
        this.reason = in.readString();
        this.recvdDt = in.readString();
        this.type = in.readString();
        this.userId = in.readString();
    }

    @Override
    public String toString() {
        return "EventRequest [eventCode=" + eventCode + ", eventData=" + eventData + ", objCat=" + objCat
                + ", " + super.toString() + "]";
    }
}
