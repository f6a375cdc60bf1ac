/*
 * Carries response metadata and a list of profiles, each a string-keyed map, and flattens both
 * into an Android Parcel and back. The profile list is written as a count followed by one map per
 * entry, with -1 standing for a null list. The Parcel constructor reads the same layout back in
 * the same order.
 */
package com.welvavex.oculus.core.services.profile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavex.oculus.core.services.common.bean.ResponseMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileBulkResponse implements Parcelable {

    private ResponseMetadata metaInfo;
    private List<Map<String, Object>> profiles;

    /**
     * Gets metaInfo.
     *
     * @return metaInfo.
     */
    public ResponseMetadata getMetaInfo() {
        return metaInfo;
    }

    /**
     * set metaInfo.
     *
     * @param metainfo metaInfo.
     */
    public void setMetaInfo(ResponseMetadata metainfo) {
        this.metaInfo = metainfo;
    }

    /**
     * Gets list of profiles obtained from server.
     *
     * @return profile objects.
     */
    public List<Map<String, Object>> getProfiles() {
        return profiles;
    }

    /**
     * Sets list of profiles obtained from server.
     *
     * @param profiles objects.
     */
    public void setProfiles(List<Map<String, Object>> profiles) {
        this.profiles = profiles;
    }

    @Override
    public String toString() {
        return "ProfileBulkResponse [metaInfo=" + metaInfo + ", profiles=" + profiles + "]";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Metadata is written first, so the constructor must read it before the count.
        dest.writeParcelable(this.metaInfo, flags);
        if (profiles != null) {
            dest.writeInt(profiles.size());
            Iterator<Map<String, Object>> profileList = profiles.iterator();
            while (profileList.hasNext()) {
                dest.writeMap(profileList.next());
            }
        } else {
            // -1 marks a null profile list
            dest.writeInt(-1);
            // A null map follows the -1 marker. The reader consumes one map when it sees -1, so
            // this keeps both sides aligned on the parcel.
            dest.writeMap(null);
        }
    }

    public ProfileBulkResponse() {
    }

    protected ProfileBulkResponse(Parcel in) {
        this.metaInfo = in.readParcelable(ResponseMetadata.class.getClassLoader());
        // The list is created before the count is read, so a parcel written from a null list comes
        // back as an empty list rather than null.
        profiles = new ArrayList<>();
        int size = in.readInt();
        if (size == -1) {
            // Consumes the placeholder map written with the -1 marker and discards its value. With
            // a size of -1 the loop below runs zero times.
            in.readHashMap(String.class.getClassLoader());
        }
        // For a written size of 2, two maps are read in the order they were written, which keeps
        // the list order intact.
        for (int i = 0; i < size; i++) {
            profiles.add(in.readHashMap(String.class.getClassLoader()));
        }
    }

    public static final Creator<ProfileBulkResponse> CREATOR = new Creator<ProfileBulkResponse>() {
        @Override
        public ProfileBulkResponse createFromParcel(Parcel source) {
            return new ProfileBulkResponse(source);
        }

        @Override
        public ProfileBulkResponse[] newArray(int size) {
            return new ProfileBulkResponse[size];
        }
    };
}
