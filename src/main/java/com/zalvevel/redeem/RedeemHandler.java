/*
 * Holds one reward as plain string fields that are filled one at a time through setters;
 * RedeemAdapter reads operation to show the cost line for "store" and the value line for any other
 * value.
 */
package com.zalvevel.redeem;

/**
 * One reward of the store, or one redeemed reward when operation is "history".
 */
public class RedeemHandler {

	/**
	 * Every field starts as a non-null string, so a getter returns null only when its setter was
	 * given null; RedeemAdapter calls equals on operation and on imageurl without a null check.
	 */
	String operation = "";
	String id = "";
	String reward_name = "";
	String description = "";
	String imageurl = "";
	String reward_value = "";
	String reward_cost = "";

	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getid() {
		return id;
	}
	public void setid(String id) {
		this.id = id;
	}

	public String getreward_name() {
		return reward_name;
	}
	public void setreward_name(String reward_name) {
		this.reward_name = reward_name;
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

	public String getreward_value() {
		return reward_value;
	}
	public void setreward_value(String reward_value) {
		this.reward_value = reward_value;
	}

	public String getreward_cost() {
		return reward_cost;
	}
	public void setreward_cost(String reward_cost) {
		this.reward_cost = reward_cost;
	}
}
