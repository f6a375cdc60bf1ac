/*
 * Holds a named definition of up to four inputs, each with an on label and an off label, plus
 * identifying fields for the owning account, user and app, and passes it between Android
 * components as a Parcelable. Labels live in four fixed pairs of fields. setInput, getOnLabel and
 * getOffLabel select a pair by a 1-based id. getInputDefinitionString joins the complete pairs
 * into one summary line. writeToParcel and the Parcel constructor must keep the same field order,
 * because values are written and read by position only.
 */
package com.welvavex.oculus.core.services.profile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InputDefinitionProfile implements Parcelable{
    private String name ="";
    private String desc ="";
    private String input1On ="";
    private String input1Off ="";
    private String input2On ="";
    private String input2Off ="";
    private String input3On ="";
    private String input3Off ="";
    private String input4On ="";
    private String input4Off ="";
    /**
     * Unlike the other text fields, tId and accountTId have no initial value, so they stay null
     * until they are set or read from a parcel.
     */
    private String tId;
    private String accountTId;
    private String userId ="";
    private String appName ="";
    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAccountTId() {
        return accountTId;
    }

    public void setAccountTId(String accountTId) {
        this.accountTId = accountTId;
    }
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    /**
     * Stores both labels of one input in a single call. Only ids 1 to 4 are matched; any other id
     * leaves every field unchanged and raises no error. Null labels are stored as given.
     */
    public void setInput(int id, String on, String off){
        if(id==1){
            input1On= on;
            input1Off=off;
        }else if(id==2){
            input2On= on;
            input2Off=off;
        }else if(id==3){
            input3On= on;
            input3Off=off;
        }else if(id==4){
            input4On= on;
            input4Off=off;
        }
    }

    /**
     * Starts from the name, then appends each input whose on and off labels are both non-null and
     * non-empty, in id order. For example, name "Pump" with input 1 "Open"/"Closed" and input 3
     * "On"/"" gives "Pump : 1 - Open/Closed", because input 3 has no off label. A null or empty
     * name yields "" whatever inputs are set.
     */
    public String getInputDefinitionString(){
        String inputDef = "";
        if(name!=null && !name.isEmpty()){
            inputDef = name + " :";
            if(input1On!=null && input1Off!=null && !input1On.isEmpty() && !input1Off.isEmpty()){
                inputDef = inputDef + " 1 - " +input1On + "/" +input1Off;
            }
            if(input2On!=null && input2Off!=null && !input2On.isEmpty() && !input2Off.isEmpty()){
                inputDef = inputDef + " 2 - " +input2On + "/" +input2Off;
            }
            if(input3On!=null && input3Off!=null && !input3On.isEmpty() && !input3Off.isEmpty()){
                inputDef = inputDef + " 3 - " +input3On + "/" +input3Off;
            }
            if(input4On!=null && input4Off!=null && !input4On.isEmpty() && !input4Off.isEmpty()){
                inputDef = inputDef + " 4 - " +input4On + "/" +input4Off;
            }
        }
        return inputDef;
    }

    /**
     * Returns the on label for ids 1 to 4, which may be null after setInput or after reading from
     * a parcel. Any other id gives an empty string.
     */
    public String getOnLabel(int id){
        if(id==1){
            return input1On;
        }else if(id==2){
            return input2On;
        }else if(id==3){
            return input3On;
        }else if(id==4){
            return input4On;
        }
        return "";
    }

    /**
     * Mirrors getOnLabel for the off labels, with the same empty-string result for ids outside 1
     * to 4.
     */
    public String getOffLabel(int id){
        if(id==1){
            return input1Off;
        }else if(id==2){
            return input2Off;
        }else if(id==3){
            return input3Off;
        }else if(id==4){
            return input4Off;
        }
        return "";
    }

    public InputDefinitionProfile() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.tId);
        dest.writeString(this.accountTId);
        dest.writeString(this.input1On);
        dest.writeString(this.input1Off);
        dest.writeString(this.input2On);
        dest.writeString(this.input2Off);
        dest.writeString(this.input3On);
        dest.writeString(this.input3Off);
        dest.writeString(this.input4On);
        dest.writeString(this.input4Off);
        dest.writeString(this.userId);
        dest.writeString(this.appName);
    }


    /**
     * Rebuilds the object from a parcel produced by writeToParcel. readString returns null for any
     * value written as null, so fields can come back null even where their defaults are empty
     * strings.
     */
    protected InputDefinitionProfile(Parcel in) {
        this.name = in.readString();
        this.desc = in.readString();
        this.tId = in.readString();
        this.accountTId = in.readString();
        this.input1On = in.readString();
        this.input1Off = in.readString();
        this.input2On = in.readString();
        this.input2Off = in.readString();
        this.input3On = in.readString();
        this.input3Off = in.readString();
        this.input4On = in.readString();
        this.input4Off = in.readString();
        this.userId = in.readString();
        this.appName = in.readString();
    }

    /**
     * Lets Android recreate single instances and arrays of this type from a parcel, as the
     * Parcelable contract requires.
     */
    public static final Parcelable.Creator<InputDefinitionProfile> CREATOR = new Parcelable.Creator<InputDefinitionProfile>() {
        @Override
        public InputDefinitionProfile createFromParcel(Parcel source) {
            return new InputDefinitionProfile(source);
        }

        @Override
        public InputDefinitionProfile[] newArray(int size) {
            return new InputDefinitionProfile[size];
        }
    };

    @Override
    public String toString() {
        return "Asset{" +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", input1On='" + input1On + '\'' +
                ", input1Off='" + input1Off + '\'' +
                ", input2On='" + input2On + '\'' +
                ", input2Off='" + input2Off + '\'' +
                ", input3On='" + input3On + '\'' +
                ", input3Off='" + input3Off + '\'' +
                ", input4On='" + input4On + '\'' +
                ", input4Off='" + input4Off + '\'' +
                ", tId='" + tId + '\'' +
                "accountTId='" + accountTId + '\'' +
                "userId='" + userId + '\'' +
                "appName='" + appName + '\'' +
                '}';
    }
}
