/*
 * Holds a response object's string fields, two dates, five string-keyed maps and a list of Link
 * objects, and passes them between Android components as a Parcelable. Setters and getters store
 * and return references as given, and addLink grows the link list on demand. writeToParcel and the
 * Parcel constructor share one fixed field order that interleaves strings, maps, longs for dates
 * and a list. Each write therefore needs a matching read at the same position, and CREATOR
 * rebuilds an instance from that stream.
 */
package com.welvavex.oculus.core.services.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseResponse implements Parcelable{
    
	private String accountTId;
    private Map<String, Object> appFamily;
    private String appId;
    private String appName;
    private Date crtdDt;
    private String descr;
    /**
     * Unlike the other fields this one has package access, so classes in the same package can read
     * and write it directly.
     */
    Map<String, Object> eventData;
    private String fileTId;
    private String icon;
    private String image;
    private String lifeState;
    private List<Link> links;
    private Map<String, Object> metrics;
    private String name;
    private String notes;
    private String objCat;
    private String ownedBy;
    private Map<String, Object> pvt;
    private String scmaVer;
    private String tenantId;
    private String tenantTId;
    private String tId;
    private String type;
    private Map<String, Object> ud;
    private Date uptdDt;
    private String userId;
    
    /**
     * Creates the list on first use, so links may be null until either this method or setLinks is
     * called. Calling setLinks(null) and then addLink starts a fresh list.
     */
    public void addLink(Link link){
    	if(links==null){
    		links = new ArrayList<>();
    	}
    	links.add(link);
    }
	public String getAccountTId() {
		return accountTId;
	}
	public Map<String, Object> getAppFamily() {
		return appFamily;
	}
	public String getAppId() {
		return appId;
	}
	public String getAppName() {
		return appName;
	}
	public Date getCrtdDt() {
		return crtdDt;
	}
	public String getDescr() {
		return descr;
	}
	public Map<String, Object> getEventData() {
		return eventData;
	}
	public String getFileTId() {
		return fileTId;
	}
	public String getIcon() {
		return icon;
	}
	public String getImage() {
		return image;
	}
	public String getLifeState() {
		return lifeState;
	}
	public List<Link> getLinks() {
		return links;
	}
	public Map<String, Object> getMetrics() {
		return metrics;
	}
	public String getName() {
		return name;
	}
	public String getNotes() {
		return notes;
	}
	public String getObjCat() {
		return objCat;
	}
	public String getOwnedBy() {
		return ownedBy;
	}
	public Map<String, Object> getPvt() {
		return pvt;
	}
	public String getScmaVer() {
		return scmaVer;
	}
	public String getTenantId() {
		return tenantId;
	}
	public String getTenantTId() {
		return tenantTId;
	}
	public String getTId() {
		return tId;
	}
	public String getType() {
		return type;
	}
	public Map<String, Object> getUd() {
		return ud;
	}
	public Date getUptdDt() {
		return uptdDt;
	}
	public String getUserId() {
		return userId;
	}
	public void setAccountTId(String accountTId) {
		this.accountTId = accountTId;
	}
	public void setAppFamily(Map<String, Object> appFamily) {
		this.appFamily = appFamily;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setCrtdDt(Date crtdDt) {
		this.crtdDt = crtdDt;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public void setEventData(Map<String, Object> eventData) {
		this.eventData = eventData;
	}
	public void setFileTId(String fileTId) {
		this.fileTId = fileTId;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setLifeState(String lifeState) {
		this.lifeState = lifeState;
	}
	public void setLinks(List<Link> links) {
		this.links = links;
	}
	public void setMetrics(Map<String, Object> metrics) {
		this.metrics = metrics;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public void setObjCat(String objCat) {
		this.objCat = objCat;
	}
	public void setOwnedBy(String ownedBy) {
		this.ownedBy = ownedBy;
	}
	public void setPvt(Map<String, Object> pvt) {
		this.pvt = pvt;
	}
	public void setScmaVer(String scmaVer) {
		this.scmaVer = scmaVer;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public void setTenantTId(String tenantTId) {
		this.tenantTId = tenantTId;
	}
	public void setTId(String tId) {
		this.tId = tId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUd(Map<String, Object> ud) {
		this.ud = ud;
	}
	public void setUptdDt(Date uptdDt) {
		this.uptdDt = uptdDt;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public String toString() {
		return "BaseResponse [accountTId=" + accountTId + ", appFamily=" + appFamily + ", appId=" + appId + ", appName="
				+ appName + ", crtdDt=" + crtdDt + ", descr=" + descr + ", eventData=" + eventData + ", fileTId="
				+ fileTId + ", icon=" + icon + ", image=" + image + ", lifeState=" + lifeState + ", links=" + links
				+ ", metrics=" + metrics + ", name=" + name + ", notes=" + notes + ", objCat=" + objCat + ", ownedBy="
				+ ownedBy + ", pvt=" + pvt + ", scmaVer=" + scmaVer + ", tenantId=" + tenantId + ", tenantTId="
				+ tenantTId + ", tId=" + tId + ", type=" + type + ", ud=" + ud + ", uptdDt=" + uptdDt + ", userId="
				+ userId + "]";
	}

	/* Parcelable interface */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.accountTId);
		// writeMap writes each value with writeValue, so map values must be types Parcel can
		// write, such as strings, numbers, lists, maps, Parcelables or Serializables. Any other
		// type fails at write time.
		dest.writeMap(this.appFamily);
		dest.writeString(this.appId);
		dest.writeString(this.appName);
		// A Date is sent as its millisecond time, with -1 standing for null. The constructor maps
		// -1 back to null.
		dest.writeLong(this.crtdDt != null ? this.crtdDt.getTime() : -1);
		dest.writeString(this.descr);
		dest.writeMap(this.eventData);
		dest.writeString(this.fileTId);
		dest.writeString(this.icon);
		dest.writeString(this.image);
		dest.writeString(this.lifeState);
		// The list is written element by element with writeValue, so each Link must be a type
		// Parcel can write.
		dest.writeList(this.links);
		dest.writeMap(this.metrics);
		dest.writeString(this.name);
		dest.writeString(this.notes);
		dest.writeString(this.objCat);
		dest.writeString(this.ownedBy);
		dest.writeMap(this.pvt);
		dest.writeString(this.scmaVer);
		dest.writeString(this.tenantId);
		dest.writeString(this.tenantTId);
		dest.writeString(this.tId);
		dest.writeString(this.type);
		dest.writeMap(this.ud);
		dest.writeLong(this.uptdDt != null ? this.uptdDt.getTime() : -1);
		dest.writeString(this.userId);
	}
	/**
	 * All fields start null, including links and every map.
	 */
	public BaseResponse(){
	}

	/**
	 * Reads fields back in the exact order writeToParcel wrote them. Inserting a field on one side
	 * only shifts every later read onto the wrong field.
	 */
	protected BaseResponse(Parcel in) {
		this.accountTId = in.readString();
		// readHashMap always builds a new HashMap, so each map comes back as a HashMap whatever
		// Map type was written.
		this.appFamily = in.readHashMap(Object.class.getClassLoader());
		this.appId = in.readString();
		this.appName = in.readString();
		long tmpCrtdDt = in.readLong();
		this.crtdDt = tmpCrtdDt == -1 ? null : new Date(tmpCrtdDt);
		this.descr = in.readString();
		this.eventData = in.readHashMap(Object.class.getClassLoader());
		this.fileTId = in.readString();
		this.icon = in.readString();
		this.image = in.readString();
		this.lifeState = in.readString();
		// The list is created before readList fills it, so after unparceling links is never null,
		// even when it was null before writing.
		this.links = new ArrayList<>();
		// Link's class loader lets readList resolve the Link elements it reads.
		in.readList(this.links, Link.class.getClassLoader());
		this.metrics = in.readHashMap(Object.class.getClassLoader());
		this.name = in.readString();
		this.notes = in.readString();
		this.objCat = in.readString();
		this.ownedBy = in.readString();
		this.pvt = in.readHashMap(Object.class.getClassLoader());
		this.scmaVer = in.readString();
		this.tenantId = in.readString();
		this.tenantTId = in.readString();
		this.tId = in.readString();
		this.type = in.readString();
		this.ud = in.readHashMap(Object.class.getClassLoader());
		long tmpUptdDt = in.readLong();
		this.uptdDt = tmpUptdDt == -1 ? null : new Date(tmpUptdDt);
		this.userId = in.readString();
	}

	/**
	 * Android uses CREATOR to rebuild single instances and arrays during unparceling.
	 */
	public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {
		@Override
		public BaseResponse createFromParcel(Parcel source) {
			return new BaseResponse(source);
		}

		@Override
		public BaseResponse[] newArray(int size) {
			return new BaseResponse[size];
		}
	};
}
