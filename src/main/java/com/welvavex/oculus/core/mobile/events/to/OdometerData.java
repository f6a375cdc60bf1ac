/*
 * Holds a bus odometer value together with the previous and new odometer source, calculated
 * bus-speed odometer and GPS odometer values, and carries them across Android Parcels. The Parcel
 * constructor, reached through CREATOR, reads back the seven values that writeToParcel writes, in
 * the same fixed order, so the two must always change together. Float fields go through
 * writeValue/readValue and String fields through writeString/readString.
 */
package com.welvavex.oculus.core.mobile.events.to;

import android.os.Parcel;
import android.os.Parcelable;

public class OdometerData implements Parcelable{

	public static final Parcelable.Creator<OdometerData> CREATOR = new Parcelable.Creator<OdometerData>() {
		
		@Override
		public OdometerData[] newArray(int size) {
			return new OdometerData[size];
		}
		
		@Override
		public OdometerData createFromParcel(Parcel source) {
			return new OdometerData(source);
		}
	};

	/**
	 * Every field starts at 0.0f or an empty string, so a default-built instance prints and
	 * parcels without nulls; the setters still accept null.
	 */
	private Float busOdo = 0.0f; 
	private String prevOdoSrc = "";
	private Float prevCalcBusSpdOdo = 0.0f;
	private Float prevGpsOdo = 0.0f;
	private String newOdoSrc = "";
	private Float newCalcBusSpdOdo = 0.0f;
	private Float newGpsOdo = 0.0f;


	public Float getBusOdo() {
		return busOdo;
	}
	public void setBusOdo(Float busOdo) {
		this.busOdo = busOdo;
	}
	public Float getPrevCalcBusSpdOdo() {
		return prevCalcBusSpdOdo;
	}
	public void setPrevCalcBusSpdOdo(Float prevCalcBusSpdOdo) {
		this.prevCalcBusSpdOdo = prevCalcBusSpdOdo;
	}
	public Float getPrevGpsOdo() {
		return prevGpsOdo;
	}
	public void setPrevGpsOdo(Float prevGpsOdo) {
		this.prevGpsOdo = prevGpsOdo;
	}
	public Float getNewCalcBusSpdOdo() {
		return newCalcBusSpdOdo;
	}
	public void setNewCalcBusSpdOdo(Float newCalcBusSpdOdo) {
		this.newCalcBusSpdOdo = newCalcBusSpdOdo;
	}
	public Float getNewGpsOdo() {
		return newGpsOdo;
	}
	public void setNewGpsOdo(Float newGpsOdo) {
		this.newGpsOdo = newGpsOdo;
	}
	public String getPrevOdoSrc() {
		return prevOdoSrc;
	}
	public void setPrevOdoSrc(String prevOdoSrc) {
		this.prevOdoSrc = prevOdoSrc;
	}
	public String getNewOdoSrc() {
		return newOdoSrc;
	}
	public void setNewOdoSrc(String newOdoSrc) {
		this.newOdoSrc = newOdoSrc;
	}
	
	@Override
	public String toString() {
		return "OdometerData [busOdo: " + String.valueOf(busOdo) + ", " +
				"prevOdoSrc: " + prevOdoSrc + ", " +
				"prevCalcBusSpdOdo: " + String.valueOf(prevCalcBusSpdOdo) + ", " +
				"prevGpsOdo: " + String.valueOf(prevGpsOdo) + ", " +
				"newOdoSrc: " + newOdoSrc + ", " +
				"newCalcBusSpdOdo: " + String.valueOf(newCalcBusSpdOdo) + ", " +
				"newGpsOdo: " + String.valueOf(newGpsOdo) + "]";
	}
	
	//Parcel functions
	public OdometerData() { }
	
	protected OdometerData(Parcel in) {
		// readValue matches the writeValue used in writeToParcel; writeValue writes a type tag
		// before each value, so a Float set to null through a setter comes back as null instead of
		// failing.
		busOdo = (Float) in.readValue(Float.class.getClassLoader());
		prevOdoSrc = in.readString();
		prevCalcBusSpdOdo = (Float) in.readValue(Float.class.getClassLoader());
		prevGpsOdo = (Float) in.readValue(Float.class.getClassLoader());
		newOdoSrc = in.readString();
		newCalcBusSpdOdo = (Float) in.readValue(Float.class.getClassLoader());
		newGpsOdo = (Float) in.readValue(Float.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly; adding a field to only one of them
		// shifts every later read onto the wrong value.
		dest.writeValue(busOdo);
		dest.writeString(prevOdoSrc);
		dest.writeValue(prevCalcBusSpdOdo);
		dest.writeValue(prevGpsOdo);
		dest.writeString(newOdoSrc);
		dest.writeValue(newCalcBusSpdOdo);
		dest.writeValue(newGpsOdo);
	}
}
