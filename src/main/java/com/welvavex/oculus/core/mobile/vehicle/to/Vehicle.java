/*
 * Holds one vehicle's descriptive strings plus a nested map of extra attributes, and carries them
 * between Android components as a Parcelable. Most fields are plain get/set pairs. The value
 * returned by getHosName is layered over name through the "GMGR" group of the attribute map.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, fourteen
 * strings and then the map, and CREATOR is how Android rebuilds instances from that stream.
 */
package com.welvavex.oculus.core.mobile.vehicle.to;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Vehicle implements Parcelable{
    private String cls;
    private String lic;
    private String mdl;
    private String mdlTId;
    private String mdlYr;
    private String mnf;
    private String sn;
    private String busType;
    private String name;
    private String desc;
    private String tId;
    private String accountTId;
    private String brand;
    private String makeCode;

     public HashMap<String, HashMap<String,String>> getAf() {
        return af;
    }

    public void setAf(HashMap<String, HashMap<String,String>> af) {
        this.af = af;
    }

    /**
     * Attribute groups keyed by group name, each a map of string entries. It stays null until
     * setAf or setHOSName fills it, and this class itself only reads or writes the "GMGR" group.
     */
    private HashMap<String, HashMap<String,String>> af;

    public String getCls(){
        return cls;
    }
    public String getLic(){
        return lic;
    }
    public String getMdl(){
        return mdl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }


    public String getMdlYr(){
        return mdlYr;
    }

    public String getMnf(){
        return mnf;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns af["GMGR"]["hosName"] when the map, the group and a non-null entry all exist, and
     * otherwise falls back to name. Example: with name "Truck 7" and af null the result is "Truck
     * 7"; if GMGR holds hosName "T7" the result is "T7".
     */
    public String getHosName() {
        String hosName=name;
        if(af!=null) {
            HashMap<String, String> af1 = getAf().get("GMGR");
            if (af1 != null && af1.get("hosName" )!= null) {
                hosName = af1.get("hosName" );
            }
        }
        return hosName;
    }

    /**
     * Stores the argument as af["GMGR"]["hosName"], creating af and the GMGR group when either is
     * missing. It leaves the name field untouched, so getName and getHosName can then differ.
     * Other groups and other GMGR entries are kept.
     */
    public void setHOSName(String name) {
        if(af==null){
            af = new HashMap<String, HashMap<String, String>>();
            HashMap<String, String> af1 = new HashMap<>();
            af1.put("hosName", name);
            af.put("GMGR", af1);
        }else{
            HashMap<String, String> af1 = getAf().get("GMGR");
            if(af1==null){
                af1= new HashMap<>();
                af.put("GMGR", af1);
            }
            af1.put("hosName", name);
        }
    }

    public String getSn(){
        return sn;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public void setLic(String lic) {
        this.lic = lic;
    }

    public void setMdl(String mdl) {
        this.mdl = mdl;
    }

    public void setMdlYr(String mdlYr) {
        this.mdlYr = mdlYr;
    }

    public void setMnf(String mnf) {
        this.mnf = mnf;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMakeCode() {
        return makeCode;
    }

    public void setMakeCode(String makeCode) {
        this.makeCode = makeCode;
    }

    public String getMdlTId() {
        return mdlTId;
    }

    public void setMdlTId(String mdlTId) {
        this.mdlTId = mdlTId;
    }

    /**
     * The no-arg constructor leaves every field null, including af.
     */
    public Vehicle(){};

    /* Parcelable interface */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The Parcel constructor reads the same fourteen
        // strings in the same order, so adding or moving a field needs the same change on both
        // sides, or every later value lands in the wrong field.
        dest.writeString(this.cls);
        dest.writeString(this.lic);
        dest.writeString(this.mdl);
        dest.writeString(this.mdlTId);
        dest.writeString(this.mdlYr);
        dest.writeString(this.mnf);
        dest.writeString(this.sn);
        dest.writeString(this.busType);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.tId);
        dest.writeString(this.accountTId);
        dest.writeString(this.brand);
        dest.writeString(this.makeCode);
        // The whole map is written last as one serialized object, and a null af is read back as
        // null.
        dest.writeSerializable(this.af);
    }

    /**
     * Rebuilds a Vehicle for CREATOR by reading values in exactly the order writeToParcel wrote
     * them.
     */
    protected Vehicle(Parcel in) {
        this.cls = in.readString();
        this.lic = in.readString();
        this.mdl = in.readString();
        this.mdlTId = in.readString();
        this.mdlYr = in.readString();
        this.mnf = in.readString();
        this.sn = in.readString();
        this.busType = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.tId = in.readString();
        this.accountTId = in.readString();
        this.brand = in.readString();
        this.makeCode = in.readString();
        // readSerializable returns a plain Serializable, so the cast restores the nested map type
        // written by writeToParcel.
        this.af = (HashMap<String, HashMap<String,String>>) in.readSerializable();
    }

    /**
     * Android calls CREATOR to rebuild single instances and to allocate arrays when unparceling.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @Override
    public String toString() {
        return "Vehicle{" +
                "accountTId='" + accountTId + '\'' +
                ", cls='" + cls + '\'' +
                ", lic='" + lic + '\'' +
                ", mdl='" + mdl + '\'' +
                ", mdlTId='" + mdlTId + '\'' +
                ", mdlYr='" + mdlYr + '\'' +
                ", mnf='" + mnf + '\'' +
                ", sn='" + sn + '\'' +
                ", busType='" + busType + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", tId='" + tId + '\'' +
                ", brand='" + brand + '\'' +
                ", makeCode='" + makeCode + '\'' +
                ", af=" + af +
                '}';
    }
}
