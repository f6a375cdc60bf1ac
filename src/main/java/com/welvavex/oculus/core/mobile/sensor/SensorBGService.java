/*
 * Executes sensor commands by code. RunTask picks a handler, which pulls arguments out of the
 * Bundle, calls ServerSensorAPI and writes the outcome back into that same Bundle. getServerAPI
 * creates the server API object on first use, and both handlers then reuse it. Lookup failures are
 * reported as an ERROR_KEY string in the Bundle rather than thrown.
 */
package com.welvavex.oculus.core.mobile.sensor;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.sensor.to.Sensor;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class SensorBGService implements IServiceProvider
{


	private String createSensor(Bundle params) {
		String accountTId = params.getString(DelegateSensorAPI.BackgroundMethods.ACCOUNTTID);
		String tId = params.getString(DelegateSensorAPI.BackgroundMethods.SNO);
		String mnf = params.getString(DelegateSensorAPI.BackgroundMethods.TYPE);
		String mdl = params.getString(DelegateSensorAPI.BackgroundMethods.MNF);
		String sn = params.getString(DelegateSensorAPI.BackgroundMethods.MDL);
		String descr = params.getString(DelegateSensorAPI.BackgroundMethods.DESCR);
		String name = params.getString(DelegateSensorAPI.BackgroundMethods.NAME);
		String ipAdrs = params.getString(DelegateSensorAPI.BackgroundMethods.IPADRS);
		String lifeState = params.getString(DelegateSensorAPI.BackgroundMethods.LIFESTATE);
		String appId = params.getString(DelegateSensorAPI.BackgroundMethods.APPID);
		String appName = params.getString(DelegateSensorAPI.BackgroundMethods.APPNAME);
		String userId = params.getString(DelegateSensorAPI.BackgroundMethods.USERID);
		String scmaVer = params.getString(DelegateSensorAPI.BackgroundMethods.SCMAVER);
		// ServerSensorAPI.createSensor catches its own failures and returns null, so a failed
		// creation is stored as a null status. This line throws only when getServerAPI returned
		// null.
		String createStatus = getServerAPI().createSensor(accountTId, tId, mnf, mdl, sn, descr, name, ipAdrs, lifeState, appId, appName, userId, scmaVer);
		params.putString(DelegateSensorAPI.BackgroundMethods.SENSOR_CREATION_STATUS,createStatus);
		return null;
	}

	private String getSensorBySno(Bundle params) {
		String sno = params.getString(DelegateSensorAPI.BackgroundMethods.SNO);
		try {
			Sensor sensor = getServerAPI().getSensorBySno(sno);
			params.putParcelable(DelegateSensorAPI.BackgroundMethods.SENSOR_RESPONSE_OBJECT, sensor);
		} catch (SocketTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		}  catch (ConnectTimeoutException ex) {
			params.putString("ERROR_KEY", "TIMEOUT_ERROR");
		} catch (Exception ex) {
			params.putString("ERROR_KEY", "SYSTEM_ERROR");
		}
		return null;
	}


	@Override
	public String RunTask(int commandDescription, Bundle params) {
		switch (commandDescription) {
			case DelegateSensorAPI.BackgroundMethods.CREATE_SENSOR:
				createSensor(params);
				break;
			case DelegateSensorAPI.BackgroundMethods.GET_SENSOR_BY_SNO:
				getSensorBySno(params);
				break;
			// Unknown codes fall through silently and leave the Bundle unchanged.
			default:
		}
		return null;
	}

	ServerSensorAPI serverSensorAPI = null;
	/**
	 * If construction throws, the field stays null and the next call tries again.
	 */
	public ServerSensorAPI getServerAPI() {
		if (serverSensorAPI == null) {
			try {
				serverSensorAPI = new ServerSensorAPI();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return serverSensorAPI;
	}
}
