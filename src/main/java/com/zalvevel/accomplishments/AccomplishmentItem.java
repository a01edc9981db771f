/*
 * Holds the data for one accomplishment row; AccomplishmentAsyncTask fills it from the server's
 * JSON, and AccomplishmentAdapter reads it to draw each row.
 */
package com.zalvevel.accomplishments;

/*
 * This AccomplishmentItem class is the model class for accomplishment list items. 
 */

public class AccomplishmentItem {
	/**
	 * A numeric id kept apart from the string id, which is set from the server's "id" value; it
	 * defaults to 0.
	 */
	private long _id = 0;
	/**
	 * Every string starts empty rather than null, so an item that is never given a value still
	 * passes the adapter's equals and trim calls. Setters should not be given null, because the
	 * adapter calls those methods on these values.
	 */
	private String id = "", accomplishment_name = "", description = "",
			imageurl = "", accomplishment_value = "", accomplishment_cost = "",
			accomplishment_reward_type = "";

	public long getInternalId() {
		return _id;
	}

	public void setInternalId(long id) {
		this._id = id;
	}

	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getaccomplishment_name() {
		return accomplishment_name;
	}

	public void setaccomplishment_name(String accomplishment_name) {

		this.accomplishment_name = accomplishment_name;
	}

	public String getdescription() {
		return description;
	}

	public void setdescription(String description) {
		this.description = description;

	}

	public String getimageurl() {
		return imageurl;
	}

	public void setimageurl(String imageurl) {
		this.imageurl = imageurl;

	}

	public String getaccomplishment_value() {
		return accomplishment_value;
	}

	public void setaccomplishment_value(String accomplishment_value) {
		this.accomplishment_value = accomplishment_value;

	}

	public String getaccomplishment_cost() {
		return accomplishment_cost;
	}

	public void setaccomplishment_cost(String accomplishment_cost) {
		this.accomplishment_cost = accomplishment_cost;
	}

	public String getaccomplishment_reward_type() {
		return accomplishment_reward_type;
	}

	public void setaccomplishment_reward_type(String accomplishment_reward_type) {
		this.accomplishment_reward_type = accomplishment_reward_type;
	}

}
