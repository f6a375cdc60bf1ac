/*
 * Adds an event code and a list of EventData entries to the fields inherited from BaseEvent, and
 * carries the whole event across Android Parcels. writeToParcel writes this class's two fields
 * first and then every BaseEvent field, seventeen values in all, and the Parcel constructor reads
 * them back in the same order. A field added to BaseEvent is only carried across a Parcel once it
 * has been added at the same position in both methods.
 */
package com.welvavex.oculus.core.mobile.events.to.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavex.oculus.core.mobile.events.to.PVTData;

import java.util.List;

public class Event extends BaseEvent implements Parcelable {

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }

        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }
    };
    private String eventCode;
    private List<EventData> eventData;

    public String getEventCode() {
        return eventCode;
    }

    public List<EventData> getEventData() {
        return eventData;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventData(List<EventData> eventData) {
        this.eventData = eventData;
    }

    // Parcel Functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stored fields are written directly rather than through the trimming getters, so
        // untrimmed values survive the round trip unchanged.
        dest.writeString(eventCode);
        dest.writeTypedList(eventData);
        dest.writeString(this.tId);
        dest.writeString(this.accountTId);
        dest.writeTypedList(this.appFamily);
        // The boolean is written as a single byte, 1 or 0; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.appFamilyValueSet ? (byte) 1 : (byte) 0);
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.objTId);
        dest.writeString(this.obsvdDt);
        dest.writeString(this.ocrdDt);
        // writeParcelable writes the class name before the contents, or a null marker; the reader
        // resolves that name with PVTData's class loader.
        dest.writeParcelable(this.pvt, flags);
        dest.writeString(this.rawData);
        dest.writeString(this.reason);
        dest.writeString(this.recvdDt);
        dest.writeString(this.type);
        dest.writeString(this.userId);
    }

    /**
     * Must mirror writeToParcel step by step; reading any value out of order puts later data in
     * the wrong fields or misreads the Parcel.
     */
    protected Event(Parcel in) {
        eventCode = in.readString();
        eventData = in.createTypedArrayList(EventData.CREATOR);
        this.tId = in.readString();
        this.accountTId = in.readString();
        this.appFamily = in.createTypedArrayList(AppFamily.CREATOR);
        this.appFamilyValueSet = in.readByte() != 0;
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

    public Event() {
    }

    @Override
    public String toString() {
        // This class's fields are printed first, followed by BaseEvent's full form.
        return "Event{" +
                "eventCode='" + eventCode + '\'' +
                ", eventData=" + eventData +
                "} " + super.toString();
    }
}
