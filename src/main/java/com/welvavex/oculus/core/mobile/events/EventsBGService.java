package com.welvavex.oculus.core.mobile.events;

import android.os.Bundle;
import android.util.Log;

import com.welvavex.fsm.fieldmaster.service.IServiceProvider;
import com.welvavex.oculus.core.mobile.events.to.v3.Event;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;

import java.net.SocketTimeoutException;

/**
 * Executes the event tasks that DelegateEventsAPI sends, switching on the task IDs in its
 * BackgroundMethods. Each handler unpacks the Bundle using the shared keys, calls one method on a
 * ServerEventsAPI that is created on first use and reused by later tasks, and writes a boolean
 * result back into the same Bundle. The two post handlers catch failures and record them under
 * ERROR_KEY. The watcher handlers let exceptions escape to the caller of RunTask.
 */
public class EventsBGService implements IServiceProvider {

	ServerEventsAPI serverEventsAPI = null;

	public String RunTask(int taskID, Bundle data) {
		Log.d("library", "RunTask insider EventsBGService" + taskID);
		// Only IDs 503, 505, 501 and 502 are handled; any other ID returns null without touching
		// the Bundle. Every handled branch also ends in null, since results travel in the Bundle.
		switch (taskID) {
		case DelegateEventsAPI.BackgroundMethods.POST_EVENT_V3:
			postV3Event(data);
			break;
		case DelegateEventsAPI.BackgroundMethods.POST_EVENT:
			postEvent(data);
			break;
		case DelegateEventsAPI.BackgroundMethods.START_EVENT_WATCHER:
			return startEventWatcher(data);
		case DelegateEventsAPI.BackgroundMethods.STOP_EVENT_WATCHER:
			return stopEventWatcher(data);
		}
		return null;
	}

	private void postEvent(Bundle data) {
		 System.out.println("Delegate postV4Event call"); 
		 // The cast depends on DelegateEventsAPI.postEvent having put an EventRequest under EVENT.
		 EventRequest event = (EventRequest) data.getParcelable(DelegateEventsAPI.BackgroundMethods.EVENT);
		boolean isPosted = false;
		try {
		  isPosted = getServerAPI().postEvent(event);
		}
		catch (SocketTimeoutException e) {
			data.putString("ERROR_KEY",
					"TIMEOUT_ERROR");
		} catch (Exception e) {
			data.putString("ERROR_KEY",
					"SYSTEM_ERROR");
		}

		// Written after the catch blocks, so it is always present. On a timeout, for example, the
		// Bundle holds ERROR_KEY TIMEOUT_ERROR and EVENT_RESPONSE false.
		data.putBoolean(DelegateEventsAPI.BackgroundMethods.EVENT_RESPONSE,
				isPosted);
	}

	private void postV3Event(Bundle data) {

		System.out.println("Delegate Post EventV3 call");
		Event event = (Event) data
				.getParcelable(DelegateEventsAPI.BackgroundMethods.EVENTV3);
		boolean isPosted = false;
		try {
			// Same flow as postEvent, with the v3 Event read from EVENTV3. Any thrown exception
			// leaves isPosted at its initial false.
			isPosted = getServerAPI().postEventV3(event);
		}

		catch (SocketTimeoutException e) {
			data.putString("ERROR_KEY",
					"TIMEOUT_ERROR");
		} catch (Exception e) {
			data.putString("ERROR_KEY",
					"SYSTEM_ERROR");
		}

		data.putBoolean(DelegateEventsAPI.BackgroundMethods.EVENT_RESPONSE,
				isPosted);
	}

	/**
	 * Unlike the post handlers there is no try here. An exception from getServerAPI() or the call,
	 * including a failure to create the server API, propagates out of RunTask.
	 */
	private String startEventWatcher(Bundle data) {
		String objectTId = data
				.getString(DelegateEventsAPI.BackgroundMethods.OBJECTTID);
		// DURATION carries the name argument of DelegateEventsAPI.startEventWatcher and is
		// forwarded here as the radius.
		String radius = data
				.getString(DelegateEventsAPI.BackgroundMethods.DURATION);
		double latitude = data
				.getDouble(DelegateEventsAPI.BackgroundMethods.LATITUDE);
		double longitude = data
				.getDouble(DelegateEventsAPI.BackgroundMethods.LONGITUDE);
		// A missing numeric key reads back as 0 and a missing string key as null, because those
		// are the Bundle getter defaults.
		int eventCode = data
				.getInt(DelegateEventsAPI.BackgroundMethods.EVENT_CODE);
		int fromEventCode = data
		    .getInt(DelegateEventsAPI.BackgroundMethods.TARGET_EVENT_CODE);
		String reason = data
		    .getString(DelegateEventsAPI.BackgroundMethods.REASON);
		boolean result = getServerAPI().startEventWatcher(eventCode, objectTId,
				radius, latitude, longitude, reason,fromEventCode);
		data.putBoolean(
				DelegateEventsAPI.BackgroundMethods.START_EVENT_WATCHER_RESPONSE,
				result);
		return null;
	}

	private String stopEventWatcher(Bundle data) {
		String objectTId = data
				.getString(DelegateEventsAPI.BackgroundMethods.OBJECTTID);
		double latitude = data
				.getDouble(DelegateEventsAPI.BackgroundMethods.LATITUDE);
		double longitude = data
				.getDouble(DelegateEventsAPI.BackgroundMethods.LONGITUDE);
		int eventCode = data
				.getInt(DelegateEventsAPI.BackgroundMethods.EVENT_CODE);
		String reason = data
				.getString(DelegateEventsAPI.BackgroundMethods.REASON);
		boolean result = getServerAPI().stopEventWatcher(eventCode, objectTId,
				latitude, longitude, reason);
		// The stop result is stored under the start response key, which
		// STOP_EVENT_WATCHER_RESPONSE aliases, so readers of either name see it.
		data.putBoolean(
				DelegateEventsAPI.BackgroundMethods.START_EVENT_WATCHER_RESPONSE,
				result);
		return null;
	}

	/**
	 * Created lazily on first use. If construction throws, the trace is printed and an
	 * IllegalStateException carrying the cause is thrown.
	 */
	public ServerEventsAPI getServerAPI() {
		try {
			if (serverEventsAPI == null) {
				serverEventsAPI = new ServerEventsAPI();

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Because the exception is unchecked and wraps the cause, the post handlers' generic
			// catch maps it to SYSTEM_ERROR, while the watcher handlers pass it on to the caller.
			throw new IllegalStateException("Unable to create ServerEventsAPI", e);
		}

		return serverEventsAPI;
	}
}
