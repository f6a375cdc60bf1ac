/*
 * Groups AppFamilyData key/value entries under a name and carries them across Android Parcels, as
 * the list first and then the name. equals and hashCode look only at afName, so two groups with
 * the same name but different entries are equal and hash alike. getAfName trims the name, but
 * equals and hashCode use the raw stored value.
 */
package com.welvavex.oculus.core.mobile.events.to.v3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppFamily implements Parcelable {

    public static final Parcelable.Creator<AppFamily> CREATOR = new Parcelable.Creator<AppFamily>() {

        @Override
        public AppFamily[] newArray(int size) {
            return new AppFamily[size];
        }

        @Override
        public AppFamily createFromParcel(Parcel source) {
            return new AppFamily(source);
        }
    };
    List<AppFamilyData> afData;
    String afName;

    /**
     * The list is created on the first add, so afData stays null until an entry is added or a list
     * is set.
     */
    public void addAppFamilyData(AppFamilyData eventData) {
        if(afData == null) {
            afData = new ArrayList<AppFamilyData>();
        }
        afData.add(eventData);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AppFamily other = (AppFamily) obj;
        // The raw names are compared, so " a" and "a" are not equal even though getAfName returns
        // "a" for both.
        if (afName == null) {
            if (other.afName != null)
                return false;
        } else if (!afName.equals(other.afName))
            return false;
        return true;
    }

    public List<AppFamilyData> getAfData() {
        return afData;
    }

    public String getAfName() {
        // StringUtils.trim returns null for a null name.
        return StringUtils.trim(afName);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((afName == null) ? 0 : afName.hashCode());
        return result;
    }

    public void setAfData(List<AppFamilyData> afData) {
        this.afData = afData;
    }

    public void setAfName(String afName) {
        this.afName = afName;
    }

    @Override
    public String toString() {
        return "AppFamily [afData=" + afData + ", afName=" + afName + "]";
    }

    // Parcel Functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a marker for a null list, and createTypedArrayList returns null
        // for it, so a null afData stays null after a round trip.
        dest.writeTypedList(afData);
        dest.writeString(afName);
    }

    protected AppFamily(Parcel in) {
        afData = in.createTypedArrayList(AppFamilyData.CREATOR);
        afName = in.readString();
    }

    public AppFamily() {
    }

}
