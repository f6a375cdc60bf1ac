package com.welvavex.oculus.core.mobile.events;

import android.os.Bundle;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.ServiceHelperBase;
import com.welvavex.oculus.core.mobile.events.to.v3.Event;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;

/**
 * Packs event calls into a Bundle and hands them, with a task ID, to the base class's RunMethod,
 * which is bound at construction to EventsBGService by class name. The task IDs and Bundle keys in
 * BackgroundMethods are the contract both classes share, so a key renamed here must also change in
 * EventsBGService. Each public method returns null, and nothing that EventsBGService writes back
 * into the Bundle is read here.
 */
public class DelegateEventsAPI extends ServiceHelperBase {

	ServerEventsAPI eventsAPI = null;
	long staleTime = -1;

	private DelegateEventsAPI() {
		this(null);
	}

	private DelegateEventsAPI(String appname) {
		// Passes the application context, the class name of EventsBGService that runs the tasks,
		// and the app name. The app name is null when built through the no-argument constructor.
		super(ApplicationContextProvider.getContext(), EventsBGService.class
				.getName(), appname);
		// A failure to build ServerEventsAPI is printed and leaves eventsAPI null, but the
		// instance is still constructed and returned.
		try {
			eventsAPI = new ServerEventsAPI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Construct an instance of DelegateEventsAPI.
	 * 
	 * @return DelegateEventsAPI instance
	 */
	public static DelegateEventsAPI getInstance() {
		// Each call builds a fresh instance; no singleton is shared between callers.
		return new DelegateEventsAPI();
	}

	/**
	 * Construct an instance of DelegateEventsAPI for the given app name.
	 * 
	 * @return DelegateEventsAPI instance
	 */
	public static DelegateEventsAPI getInstance(String appNmae) {
		return new DelegateEventsAPI(appNmae);
	}
	
    /**
     * Post Event With V3 payload
     * @param event  V3 event object
     * @return always null
     */
    public String postEventV3(Event event) {
        Bundle bundle = new Bundle();
        // The event is stored under EVENTV3, and EventsBGService casts it back to the v3 Event
        // type, so only that type may be put here.
        bundle.putParcelable(BackgroundMethods.EVENTV3, event);
        RunMethod(BackgroundMethods.POST_EVENT_V3, bundle);
        return null;
    }
    /**
     * Post Event With V4 payload
     * @param event  V4 event object
     * @return always null
     */
    public String postEvent(EventRequest event) {
     	Bundle bundle = new Bundle();
     	// Task POST_EVENT (505) carries the v4 EventRequest under the EVENT key, which the service
     	// casts back to EventRequest.
     	bundle.putParcelable(BackgroundMethods.EVENT, event);
        RunMethod(BackgroundMethods.POST_EVENT, bundle);
        return null;
    }
    
	/**
	 * Starts the event watcher for the given object
	 * 
	 * @return always null
	 */
	public String startEventWatcher(int eventCode, String objectTId,
			String name, double beaconLatitude, double beaconLongitude, String reason,int fromEventCode) {
		Bundle bundle = new Bundle();
		bundle.putString(BackgroundMethods.OBJECTTID, objectTId);
		// The name argument is stored under DURATION, and EventsBGService reads that key back as
		// the radius it passes to the server.
		bundle.putString(BackgroundMethods.DURATION, name);
		bundle.putDouble(BackgroundMethods.LATITUDE, beaconLatitude);
		bundle.putDouble(BackgroundMethods.LONGITUDE, beaconLongitude);
		bundle.putInt(BackgroundMethods.EVENT_CODE, eventCode);
		// fromEventCode travels under TARGET_EVENT_CODE and reaches the server's startEventWatcher
		// as its last argument.
		bundle.putInt(BackgroundMethods.TARGET_EVENT_CODE, fromEventCode);
		bundle.putString(BackgroundMethods.REASON, reason);
		RunMethod(BackgroundMethods.START_EVENT_WATCHER, bundle);
		return null;
	}

	/**
	 * Stops the event watcher for the given object
	 * 
	 * @return always null
	 */
	public String stopEventWatcher(int eventCode, String tId,
			double beaconLatitude, double beaconLongitude, String reason) {
		Bundle bundle = new Bundle();
		bundle.putString(BackgroundMethods.OBJECTTID, tId);
		bundle.putDouble(BackgroundMethods.LATITUDE, beaconLatitude);
		bundle.putDouble(BackgroundMethods.LONGITUDE, beaconLongitude);
		bundle.putInt(BackgroundMethods.EVENT_CODE, eventCode);
		bundle.putString(BackgroundMethods.REASON, reason);
		RunMethod(BackgroundMethods.STOP_EVENT_WATCHER, bundle);
		return null;
	}

	public static class BackgroundMethods {
		public static final int POST_EVENT_V3 = 503;
		public static final int POST_EVENT_V4 = 504;
		public static final int POST_EVENT = 505;
		public static final String EVENTV3 = "EVENTV3";
		public static final String EVENT = "EVENT";
		public static final String EVENT_RESPONSE = "EVENT_RESPONSE";
		public static final int START_EVENT_WATCHER = 501;
		public static final int STOP_EVENT_WATCHER = 502;
		public static final String START_EVENT_WATCHER_RESPONSE = "START_EVENT_WATCHER_RESPONSE";
		/**
		 * Aliased to the start key, so the stop handler's write under START_EVENT_WATCHER_RESPONSE
		 * is the same entry that either name reads.
		 */
		public static final String STOP_EVENT_WATCHER_RESPONSE = START_EVENT_WATCHER_RESPONSE;
		public static final String OBJECTTID = "OBJECTTID";
		public static final String DURATION = "DURATION";
		public static final String LATITUDE = "LATITUDE";
		public static final String LONGITUDE = "LONGITUDE";
		public static final String EVENT_CODE = "EVENT_CODE";
		public static final String TARGET_EVENT_CODE = "TARGET_EVENT_CODE";
		public static final String REASON = "REASON";
	}
}
