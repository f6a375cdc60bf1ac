/*
 * Holds one GPS reading (latitude, longitude, altitude, HDOP, satellite count, heading, fix
 * status) and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in the same fixed order, and CREATOR is what the platform
 * calls to rebuild an instance from a parcel.
 */
package com.welvavex.fsm.installer.common;

import android.os.Parcel;
import android.os.Parcelable;

public class GPS implements Parcelable{

    /**
     * Latitude and longitude are floats while altitude and HDOP are doubles; the parcel code must
     * use the read and write method that matches each type.
     */
    private float gpsLatitude;
    private float gpsLongitude;
    private double gpsAltitude;
    private double gpsHDOP;
    private int gpsSatellites;
    private int gpsHeading;
    private int gpsFixStatus;

    public GPS(float Latitude, float Longitude, double Altitude, double HDOP, int Satellites, int Heading, int FixStatus){

        //create a new gps object
        gpsLatitude = Latitude;
        gpsLongitude = Longitude;
        gpsAltitude = Altitude;
        gpsHDOP = HDOP;
        gpsSatellites = Satellites;
        gpsHeading = Heading;
        gpsFixStatus = FixStatus;

    }

    /**
     * Must read in exactly the order writeToParcel writes: two floats, two doubles, then three
     * ints; changing one method without the other misaligns every later field.
     */
    public GPS(Parcel inParcel){
        //recreate an existing gps object
        gpsLatitude = inParcel.readFloat();
        gpsLongitude = inParcel.readFloat();
        gpsAltitude = inParcel.readDouble();
        gpsHDOP = inParcel.readDouble();
        gpsSatellites = inParcel.readInt();
        gpsHeading = inParcel.readInt();
        gpsFixStatus = inParcel.readInt();

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags){

        dest.writeFloat(gpsLatitude);
        dest.writeFloat(gpsLongitude);
        dest.writeDouble(gpsAltitude);
        dest.writeDouble(gpsHDOP);
        dest.writeInt(gpsSatellites);
        dest.writeInt(gpsHeading);
        dest.writeInt(gpsFixStatus);

    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling a GPS, so its
     * name and type must stay as they are.
     */
    public static final Parcelable.Creator<GPS> CREATOR = new Parcelable.Creator<GPS>(){
        public GPS createFromParcel(Parcel inParcel){
            return new GPS(inParcel);
        }
        public GPS[] newArray(int size) {
            return new GPS[size];
        }
    };

    public float getLatitude() {
        return gpsLatitude;
    }

    public void setLatitude(float latitude) {
        this.gpsLatitude = latitude;
    }

    public float getLongitude() {
        return gpsLongitude;
    }

    public void setLongitude(float longitude) {
        this.gpsLongitude = longitude;
    }

    public double getAltitude() {
        return gpsAltitude;
    }

    public void setAltitude(double altitude) {
        this.gpsAltitude = altitude;
    }

    public double getHDOP() {
        return gpsHDOP;
    }

    public void setHDOP(double hdop) {
        this.gpsHDOP = hdop;
    }

    public int getSatellites() {
        return gpsSatellites;
    }

    public void setSatellites(int satellites) {
        this.gpsSatellites = satellites;
    }

    public int getHeading() {
        return gpsHeading;
    }

    public void setHeading(int heading) {
        this.gpsHeading = heading;
    }

    public int getFixStatus() {
        return gpsFixStatus;
    }

    public void setFixStatus(int fixStatus) {
        this.gpsFixStatus = fixStatus;
    }

}
