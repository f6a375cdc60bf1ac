/*
 * Carries a position as a Double array, plus altitude, speed, heading and a date string, and moves
 * them across Android Parcels. writeToParcel writes loc, alt, speed, heading and pvtDt, and the
 * Parcel constructor reads them back in that same order. No field has a default, so every field is
 * null until it is set or read from a Parcel.
 */
package com.welvavex.oculus.core.mobile.events.to;

import android.os.Parcel;
import android.os.Parcelable;

public class PVTData implements Parcelable {

	public static final Parcelable.Creator<PVTData> CREATOR = new Parcelable.Creator<PVTData>() {
		
		@Override
		public PVTData[] newArray(int size) {
			return new PVTData[size];
		}
		
		@Override
		public PVTData createFromParcel(Parcel source) {
			return new PVTData(source);
		}
	};

	private Double[] loc;
	private Double alt;
	private Double speed;
	private Double heading;
	private String pvtDt;

	public Double getAlt() {
		return alt;
	}
	public void setAlt(Double alt) {
		this.alt = alt;
	}
	public Double getHeading() {
		return heading;
	}
	public void setHeading(Double heading) {
		this.heading = heading;
	}
	public Double[] getLoc() {
		return loc;
	}
	public void setLoc(Double[] loc) {
		this.loc = loc;
	}
	public String getPvtDt() {
		return pvtDt;
	}
	public void setPvtDt(String pvtDt) {
		this.pvtDt = pvtDt;
	}
	public Double getSpeed() {
		return speed;
	}
	public void setSpeed(Double speed) {
		this.speed = speed;
	}
	
	@Override
	public String toString() {
		// loc is an array, so the concatenation prints the array's type and identity hash rather
		// than its elements.
		return "PVTData [loc: " + loc + ", " +
				"alt: " + alt + ", " +
				"speed: " + speed + ", " +
				"heading: " + heading + ", " +
				"pvtDt: " + pvtDt + "]";
	}
	
	//Parcel functions
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeArray writes the length and then each element as a tagged value; a null array is
		// written as a marker that readArray turns back into null.
		dest.writeArray(loc);
		dest.writeValue(alt);
		dest.writeValue(speed);
		dest.writeValue(heading);
		dest.writeString(pvtDt);
	}
	public PVTData() { }
	
	protected PVTData(Parcel in) {
		// readArray gives back an Object[], so each element is cast into a new Double[]; for
		// example a written {1.5, 2.0} comes back as a two-element Double[]. When the array was
		// null, loc stays null.
		Object[] array = in.readArray(Double[].class.getClassLoader());
		if(array != null) {
			loc = new Double[array.length];
			for(int i=0; i<array.length; i++) {
				loc[i] = (Double) array[i];
			}
		}
		alt = (Double) in.readValue(Double.class.getClassLoader());
		speed = (Double) in.readValue(Double.class.getClassLoader());
		heading = (Double) in.readValue(Double.class.getClassLoader());
		pvtDt = in.readString();
	}
}
