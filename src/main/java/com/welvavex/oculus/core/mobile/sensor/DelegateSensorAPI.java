/*
 * Packs sensor-request arguments into an Android Bundle and passes them, with a numeric command
 * code, to RunMethod, after naming SensorBGService as the provider in the constructor. The codes
 * and Bundle keys live in BackgroundMethods, and SensorBGService.RunTask reads the same ones back,
 * so both classes must change together. Each public method here returns null. SensorBGService
 * writes its results into the same Bundle, under SENSOR_CREATION_STATUS or SENSOR_RESPONSE_OBJECT.
 */
package com.welvavex.oculus.core.mobile.sensor;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;

public class DelegateSensorAPI extends ServiceHelperBase {
	/*
	* getInstance() - Sensor Client API instance
	* */
	ServerSensorAPI sensorAPI = null;
	private DelegateSensorAPI() {
		this(null);
	}

	/**
	 * Hands the application context, the SensorBGService class name and the caller's source tag to
	 * the base helper. A failing ServerSensorAPI constructor is only printed, which leaves
	 * sensorAPI null.
	 */
	public DelegateSensorAPI(String source) {
		super(ApplicationContextProvider.getContext(), SensorBGService.class.getName(), source);
		try {
			sensorAPI = new ServerSensorAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh helper on every call rather than reusing a shared one.
	 */
	public static DelegateSensorAPI getInstance(String source) {
		return new DelegateSensorAPI(source);
	}

	/**	Requests the sensor with the given serial number in the background
	 */

	public String getSensorBySno(String sno) {
		Bundle bundle = new Bundle();
		bundle.putString(BackgroundMethods.SNO, sno);
		RunMethod(BackgroundMethods.GET_SENSOR_BY_SNO, bundle);
		return null;
	}


	/**
	 * Keys are assigned by argument position, not by name. The second argument goes under SNO, the
	 * third under TYPE, the fourth under MNF and the fifth under MDL. SensorBGService reads them
	 * back with the same keys and forwards them by position, so the second argument finally
	 * reaches the server JSON as "sn" and the third as "type".
	 */
	public String createSensor(String accountTId, String tId, String mnf, String mdl, String sn, String descr, String name, String ipAdrs, String lifeState, String appId, String appName, String userId, String scmaVer) {
		Bundle bundle = new Bundle();
		bundle.putString(BackgroundMethods.ACCOUNTTID,accountTId);
		bundle.putString(BackgroundMethods.SNO,tId);
		bundle.putString(BackgroundMethods.TYPE,mnf);
		bundle.putString(BackgroundMethods.MNF,mdl);
		bundle.putString(BackgroundMethods.MDL,sn);
		bundle.putString(BackgroundMethods.DESCR,descr);
		bundle.putString(BackgroundMethods.NAME,name);
		bundle.putString(BackgroundMethods.IPADRS,ipAdrs);
		bundle.putString(BackgroundMethods.LIFESTATE,lifeState);
		bundle.putString(BackgroundMethods.APPID,appId);
		bundle.putString(BackgroundMethods.APPNAME,appName);
		bundle.putString(BackgroundMethods.USERID,userId);
		bundle.putString(BackgroundMethods.SCMAVER,scmaVer);
		RunMethod(BackgroundMethods.CREATE_SENSOR, bundle);
		return null;
	}


	/**
	 * Command codes 201 and 202 are the case labels matched in SensorBGService.RunTask, and the
	 * strings are Bundle keys shared by both classes.
	 */
	public static class BackgroundMethods {
		public static final int CREATE_SENSOR = 201;
		public final static String SENSOR_CREATION_STATUS = "SENSOR_CREATION_STATUS";
		public static final String ACCOUNTTID = "ACCOUNTTID";
		public static final String SNO = "SNO";
		public static final String TYPE = "TYPE";
		public static final String MNF = "MNF";
		public static final String MDL = "MDL";
		public static final String DESCR = "DESCR";
		public static final String NAME = "NAME";
		public static final String IPADRS = "IPADRS";
		public static final String LIFESTATE = "LIFESTATE";
		public static final String APPID = "APPID";
		public static final String APPNAME = "APPNAME";
		public static final String USERID = "USERID";
		public static final String SCMAVER = "SCMAVER";

		public static final int GET_SENSOR_BY_SNO = 202;
		public final static String SENSOR_RESPONSE_OBJECT = "SENSOR_RESPONSE_OBJECT";

	}

}
