/*
 * Builds one error event per call and posts it through the events API. Each call to
 * makeEventErrorEntry increments a sequence number kept in its own private preferences file,
 * stamps the event with the current UTC time, and fills an event-data map from its arguments, the
 * stored app version and installer id, and the workOrder field. Of the getter and setter fields,
 * only workOrder is read when building the event; the rest are reset by clearEventErrorEntry but
 * not sent.
 */
package com.welvavex.fsm.installer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.oculus.core.mobile.events.DelegateEventsAPI;
import com.welvavex.oculus.core.mobile.events.to.v4.EventRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class EventErrorLoggerHelper {

    /**
     * Both are replaced on every makeEventErrorEntry call; newEventData writes into the current
     * mEventData, so the map must exist before any newEventData call.
     */
    private EventRequest mEventRequest;
    private Map<String, Object> mEventData;

    String RETURN_ACTION_OCULUS_SERVICES = "OCULUS_SERVICES";

    private String version;
    private String accountTid;
    private String objTId;
    private String ocrdDt;
    private String recvdDt;
    private String eventCode;
    private String lat;
    private String lon;
    private String sn;
    private String vin;
    private String seq;
    private String installerId;
    private String workOrder;
    private String appName;
    private String errorDate;
    private String thread;
    private String activity;
    private String errorType;
    private String errorLevel;
    private String description;
    public final String ERROR = "ERROR";
    public final String INFO = "INFO";
    public final String DEBUG= "DEBUG";
    /**
     * The "seq" counter in the "seqPreferences" file lasts across app runs, unlike the seq string
     * field.
     */
    private SharedPreferences.Editor seqEditor;
    private SharedPreferences seqPrefs;
    private SharedPreferences prefs;


    /**
     * ApplicationContextProvider must already hold a context, since all three preference objects
     * are built from it.
     */
    public EventErrorLoggerHelper(){
        seqPrefs = ApplicationContextProvider.getContext().getSharedPreferences("seqPreferences", Context.MODE_PRIVATE);
        seqEditor = seqPrefs.edit();
        prefs = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(), PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
        clearEventErrorEntry();
    }

    /**
     * The sn, vin, thread, activity, errorType, errorLevel and description arguments shadow the
     * same-named fields, so values set through setters are not sent; workOrder has no argument and
     * comes from the field, so call setWorkOrder first to include it.
     */
    public void makeEventErrorEntry(String objectId, String sn, String vin, String log, String thread, String activity, String errorType, String errorLevel, String description){

        // The counter is read, incremented and committed before the event is built, so the first
        // event ever sent carries seq "1", the next "2", and so on; commit writes synchronously,
        // so the new value is stored before posting.
        int seq = seqPrefs.getInt("seq", 0);
        seq++;
        seqEditor.putInt("seq",seq);
        seqEditor.commit();
        String appVersion = prefs.getString("version", "unknown");

        mEventRequest = new EventRequest();
        mEventData = new HashMap<>();
        mEventRequest.setAppName("FMInstaller");
        mEventRequest.setObjTId(objectId);
        // Formats the current instant in UTC as yyyy-MM-dd'T'HH:mm:ss followed by a literal Z; the
        // same string is used for the occurred date, the observed date and the errorDt entry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date());
        mEventRequest.setOcrdDt(date);
        mEventRequest.setObsvdDt(date);
        mEventRequest.setType("android");
        mEventRequest.setEventCode("62");

        newEventData("version",appVersion);
        newEventData("sn",sn);
        newEventData("vin",vin);
        newEventData("seq", Integer.toString(seq));
        newEventData("workOrder", workOrder);
        // The installer id comes from the obscured default preferences, not from the installerId
        // field; a missing entry gives "" and is then left out of the map.
        newEventData("installerId",prefs.getString("installerId",""));
        newEventData("errorDt",date);
        newEventData("thread",thread);
        newEventData("activity",activity);
        newEventData("errorType",errorType);
        newEventData("errorLevel",errorLevel);
        newEventData("description",description);


        mEventRequest.setEventData(mEventData);

        sendErrorEvent(mEventRequest);

    }

    private void sendErrorEvent( EventRequest request){
        DelegateEventsAPI api = DelegateEventsAPI.getInstance(RETURN_ACTION_OCULUS_SERVICES);
        api.postEvent(request);
    }

    /**
     * After this, a workOrder that is never set stays "" and so is omitted from the next event.
     */
    public void clearEventErrorEntry(){
        version = "";
        accountTid = "";
        objTId = "";
        ocrdDt = "";
        recvdDt = "";
        eventCode = "";
        lat = "";
        lon = "";
        sn = "";
        vin = "";
        seq = "";
        installerId = "";
        workOrder = "";
        appName = "";
        errorDate = "";
        thread = "";
        activity = "";
        errorType = "";
        errorLevel = "";
        description = "";
    }

    /**
     * Skips the pair when key or value is null or empty, so missing data never appears as an empty
     * entry; a null vin, for example, leaves no "vin" key at all.
     */
    private void newEventData(String key, String value){
        if(key != null && !key.isEmpty() && value != null && !value.isEmpty()){
            mEventData.put(key,value);
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAccountTid() {
        return accountTid;
    }

    public void setAccountTid(String accountTid) {
        this.accountTid = accountTid;
    }

    public String getObjTId() {
        return objTId;
    }

    public void setObjTId(String objTId) {
        this.objTId = objTId;
    }

    public String getOcrdDt() {
        return ocrdDt;
    }

    public void setOcrdDt(String ocrdDt) {
        this.ocrdDt = ocrdDt;
    }

    public String getRecvdDt() {
        return recvdDt;
    }

    public void setRecvdDt(String recvdDt) {
        this.recvdDt = recvdDt;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getInstallerId() {
        return installerId;
    }

    public void setInstallerId(String installerId) {
        this.installerId = installerId;
    }

    public String getWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(String workOrder) {
        this.workOrder = workOrder;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getErrorDate() {
        return errorDate;
    }

    public void setErrorDate(String errorDate) {
        this.errorDate = errorDate;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
