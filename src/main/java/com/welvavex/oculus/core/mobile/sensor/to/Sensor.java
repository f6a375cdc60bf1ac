/*
 * Carries one sensor's ten string fields as an Android Parcelable, so a Sensor can be put into a
 * Bundle, as SensorBGService does with lookup results. writeToParcel and the Parcel constructor
 * handle the fields, and they must use exactly the same order. ServerSensorAPI.constructSensorObj
 * fills only sn, mdl, name, tId and accountTId, and leaves the rest null.
 */
package com.welvavex.oculus.core.mobile.sensor.to;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {

	/**
	 * Android uses this static CREATOR to rebuild Sensor objects, and arrays of them, from a
	 * Parcel.
	 */
	public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
		@Override
		public Sensor createFromParcel(Parcel source) {
			return new Sensor(source);
		}

		@Override
		public Sensor[] newArray(int size) {
			return new Sensor[size];
		}
	};
	String accountTId;
	String tId;
	String mnf;
	String mdl;
	String sn;
	String descr;
	String name;
	String ipAdrs;
	String lifeState;
	String imei;

	public String getMnf() {
		return mnf;
	}

	public void setMnf(String mnf) {
		this.mnf = mnf;
	}

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public String getMdl() {
		return mdl;
	}

	public void setMdl(String mdl) {
		this.mdl = mdl;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * Reads the fields in the order tId, mnf, mdl, sn, accountTId, descr, name, ipAdrs, lifeState,
	 * imei, matching writeToParcel. Adding or moving a field here without the same change there
	 * shifts every later value.
	 */
	public Sensor(Parcel in) {
		this.tId = in.readString();
		this.mnf = in.readString();
		this.mdl = in.readString();
		this.sn = in.readString();
		this.accountTId = in.readString();
		this.descr = in.readString();
		this.name = in.readString();
		this.ipAdrs = in.readString();
		this.lifeState = in.readString();
		this.imei = in.readString();
	}

	public Sensor()
	{
	}

	public String getAccountTId()
	{
		return accountTId;
	}

	public void setAccountTId(String accountTId)
	{
		this.accountTId = accountTId;
	}

	public String getDescr()
	{
		return descr;
	}

	public void setDescr(String descr)
	{
		this.descr = descr;
	}

	public String getIpAdrs()
	{
		return ipAdrs;
	}

	public void setIpAdrs(String ipAdrs)
	{
		this.ipAdrs = ipAdrs;
	}

	public String getLifeState()
	{
		return lifeState;
	}

	public void setLifeState(String lifeState)
	{
		this.lifeState = lifeState;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}


	@Override
	public int describeContents() {
		// Returns zero because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.tId);
		dest.writeString(this.mnf);
		dest.writeString(this.mdl);
		dest.writeString(this.sn);

		dest.writeString(this.accountTId);
		dest.writeString(this.descr);
		dest.writeString(this.name);
		dest.writeString(this.ipAdrs);
		dest.writeString(this.lifeState);
		dest.writeString(this.imei);
	}

	@Override
	public String toString() {
		// Prints all ten fields, with null ones shown as the text null.
		return "Sensor{" +
				"accountTId='" + accountTId + '\'' +
				", tId='" + tId + '\'' +
				", mnf='" + mnf + '\'' +
				", mdl='" + mdl + '\'' +
				", sn='" + sn + '\'' +
				", descr='" + descr + '\'' +
				", name='" + name + '\'' +
				", ipAdrs='" + ipAdrs + '\'' +
				", lifeState='" + lifeState + '\'' +
				", imei='" + imei + '\'' +
				'}';
	}
}
