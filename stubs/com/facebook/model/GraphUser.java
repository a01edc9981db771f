// Stand-in for the Facebook Android SDK 3.x: the logged-in user's profile. Tests supply their own.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getFirstName();

	String getLastName();

	String getUsername();

	Object getProperty(String name);
}
