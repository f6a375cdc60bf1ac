/*
 * Holds a last-modified time and four nullable Integer values (page size, start range, page index,
 * total records), and carries them between Android components as a Parcelable. The time is written
 * as a long and the Integers with writeValue. The Parcel constructor reads them back in the same
 * order.
 */
package com.welvavex.oculus.core.services.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ResponseMetadata implements Parcelable {

    private Date lastModifiedTime;
    /**
     * These are boxed Integers rather than ints, so each value can be absent. Callers that unbox
     * them must handle null.
     */
    private Integer pageSize;
    private Integer startRange;
    private Integer pageIndex;
    private Integer totalRecords;
    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }
    public Integer getPageSize() {
        return pageSize;
    }
    public Integer getStartRange() {
        return startRange;
    }
    public Integer getPageIndex() {
        return pageIndex;
    }
    public Integer getTotalRecords() {
        return totalRecords;
    }
    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
    public void setStartRange(Integer startRange) {
        this.startRange = startRange;
    }
    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

    /* Parcelable interface */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null time, and the constructor turns -1 back into null.
        dest.writeLong(this.lastModifiedTime != null ? this.lastModifiedTime.getTime() : -1);
        // writeValue tags each value with its type, so a null Integer survives the round trip as
        // null instead of being forced to a number.
        dest.writeValue(this.pageSize);
        dest.writeValue(this.startRange);
        dest.writeValue(this.pageIndex);
        dest.writeValue(this.totalRecords);
    }

    /**
     * All fields start null.
     */
    public ResponseMetadata() {
    }

    protected ResponseMetadata(Parcel in) {
        long tmpLastModifiedTime = in.readLong();
        this.lastModifiedTime = tmpLastModifiedTime == -1 ? null : new Date(tmpLastModifiedTime);
        // readValue returns Object, so each result is cast back to Integer. The order must match
        // writeToParcel, with pageSize first and totalRecords last.
        this.pageSize = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startRange = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pageIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.totalRecords = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays during unparceling.
     */
    public static final Parcelable.Creator<ResponseMetadata> CREATOR = new Parcelable.Creator<ResponseMetadata>() {
        @Override
        public ResponseMetadata createFromParcel(Parcel source) {
            return new ResponseMetadata(source);
        }

        @Override
        public ResponseMetadata[] newArray(int size) {
            return new ResponseMetadata[size];
        }
    };

    @Override
    public String toString() {
        return "ResponseMetadata{" +
                "lastModifiedTime=" + lastModifiedTime +
                ", pageSize=" + pageSize +
                ", startRange=" + startRange +
                ", pageIndex=" + pageIndex +
                ", totalRecords=" + totalRecords +
                '}';
    }
}
