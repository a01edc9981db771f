package com.zalvevel.missions;

/**
 * One mission type: its id and display name.
 */
public class MissionsHandler {

	/**
	 * Fields start empty, not null; only a setter can store null.
	 */
	String id = "", name = "";

	public String getid() {
		return id;
	}
	public void setid(final String id) {
		this.id = id;
	}

	public String getname() {
		return name;
	}
	public void setname(final String name) {
		this.name = name;
	}
}
