/*
 * Carries one make's name, code and UID between the Gson-parsed server response and Android
 * components, which rebuild it from a Parcel through CREATOR.
 */
package com.welvavex.oculus.core.mobile.make.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Make returned by the make lookup
 */
public class Make implements Parcelable {
    public static final Parcelable.Creator<Make> CREATOR = new Parcelable.Creator<Make>() {
        public Make createFromParcel(Parcel source) {
            return new Make(source);
        }

        public Make[] newArray(int size) {
            return new Make[size];
        }
    };
    /**
     * Field names match the JSON keys Gson reads, so renaming them changes which response values
     * are picked up.
     */
    private String Name;
    private String Code;
    private String UID;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getUid() {
        return UID;
    }

    public void setUid(String uid) {
        UID = uid;
    }


    public Make(String name, String code, String uid) {
        Name = name;
        Code = code;
        UID = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay Name, Code, UID to match the reads in Make(Parcel), or values arrive in
        // the wrong fields.
        dest.writeString(this.Name);
        dest.writeString(this.Code);
        dest.writeString(this.UID);
    }

    protected Make(Parcel in) {
        this.Name = in.readString();
        this.Code = in.readString();
        this.UID = in.readString();
    }

    @Override
    public String toString() {
        // For name "A", code "B" and uid "C" this yields Make{, Name='A', Code='B', UID='C'}.
        final StringBuilder sb = new StringBuilder("Make{");
        sb.append(", Name='").append(Name).append('\'');
        sb.append(", Code='").append(Code).append('\'');
        sb.append(", UID='").append(UID).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
