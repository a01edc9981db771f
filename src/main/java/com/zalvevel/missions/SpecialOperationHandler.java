/*
 * Holds one mission as it comes from the server: the server's string id, name, description, image,
 * point value, link and reward type, plus a separate numeric internal id. Every string field
 * starts as "" and _id starts at 0, so a getter returns null only if null was set.
 */
package com.zalvevel.missions;

public class SpecialOperationHandler {

	/**
	 * Internal numeric id, separate from the string id that requests such as the mission start
	 * use.
	 */
	long _id = 0;
	String id = "", mission_name  = "", description= "", imageurl= "", mpValue= "", url= "", rewardType = "";
    
	public SpecialOperationHandler(){
		
	}

    public long getInternalId() {
        return _id;
    }

    public void setInternalId(final long l) {
        _id = l;
    }
	
	public String getid() {
		return id;
	}
	public void setid(final String id) {
		this.id = id;
	}

	public String getrewardType() {
		return rewardType;
	}
	public void setrewardType(final String rewardType) {
		this.rewardType = rewardType;
	}
	public String getmission_name() {
		return mission_name;
	}
	public void setmission_name(final String mission_name) {
		this.mission_name = mission_name;
	}
	
	public String getdescription() {
		return description;
	}
	public void setdescription(final String description) {
		this.description = description;
	}
	
	public String getimageurl() {
		return imageurl;
	}
	public void setimageurl(final String imageurl) {
		this.imageurl = imageurl;
	}
	
	public String getmpValue() {
		return mpValue;
	}
	public void setmpValue(final String mpValue) {
		this.mpValue = mpValue;
	}
	
	public String geturl() {
		return url;
	}
	public void seturl(final String url) {
		this.url = url;
	}
	
}
