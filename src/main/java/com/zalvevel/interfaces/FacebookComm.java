/*
 * Declares a callback that takes a string together with a permission flag.
 */
package com.zalvevel.interfaces;

public interface FacebookComm {
	public void passDataForFacebook(String data, boolean permission);

}
