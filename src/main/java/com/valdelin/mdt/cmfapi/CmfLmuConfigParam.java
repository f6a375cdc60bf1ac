/*
 * Carries one parameter record (an int id, a byte index and a byte array) between processes as a
 * Parcelable. A sender fills a blank instance through the setters and Android flattens it with
 * writeToParcel. The receiver's CREATOR rebuilds it through the Parcel constructor, which must
 * read the fields in the same order they were written.
 */
package com.valdelin.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

public class CmfLmuConfigParam implements Parcelable {

    public static final Parcelable.Creator<CmfLmuConfigParam> CREATOR = new Parcelable.Creator<CmfLmuConfigParam>() {
        @Override
        public CmfLmuConfigParam createFromParcel(Parcel in) {
            return new CmfLmuConfigParam(in);
        }

        @Override
        public CmfLmuConfigParam[] newArray(int size) {
            return new CmfLmuConfigParam[size];
        }
    };

    private int id;

    private byte index;

    private byte[] data;

    public CmfLmuConfigParam() {
    }

    public void setID(int paramID) {
        this.id = paramID;
    }

    public void setIndex(byte paramIndex) {
        this.index = paramIndex;
    }

    public void setData(byte[] paramData) {
        this.data = paramData;
    }

    public int getId() {
        return id;
    }

    public byte getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte(index);
        // writeByteArray records the length first, so a null array comes back as null from
        // createByteArray.
        dest.writeByteArray(data);
    }

    protected CmfLmuConfigParam(Parcel in) {
        id = in.readInt();
        index = in.readByte();
        data = in.createByteArray();
    }
}
