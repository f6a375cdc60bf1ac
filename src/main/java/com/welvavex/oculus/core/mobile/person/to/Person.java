/*
 * Holds a person's identifiers and names and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.welvavex.oculus.core.mobile.person.to;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person of the fleet server, as its JSON gives it; passed between components as a Parcelable.
 */
public class Person implements Parcelable {
    private String tId;
    private String accountTId;
    private String givenNames;
    private String surname;
    private PersonUniqueId uId;

    public Person() {
    }

    /**
     * The unique id travels as its email address only. A null email means no uId was present, so
     * uId stays null; otherwise a new PersonUniqueId holding just that email is rebuilt.
     */
    protected Person(Parcel in) {
        tId = in.readString();
        accountTId = in.readString();
        givenNames = in.readString();
        surname = in.readString();
        String emailAdrs = in.readString();
        if (emailAdrs != null) {
            uId = new PersonUniqueId();
            uId.setEmailAdrs(emailAdrs);
        }
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tId);
        dest.writeString(accountTId);
        dest.writeString(givenNames);
        dest.writeString(surname);
        // Mirrors the constructor's null check, so a missing uId round-trips as null.
        dest.writeString(uId == null ? null : uId.getEmailAdrs());
    }

    @Override
    public String toString() {
        return "Person [tId=" + tId + ", accountTId=" + accountTId + ", givenNames=" + givenNames
                + ", surname=" + surname + ", uId=" + uId + "]";
    }
}
