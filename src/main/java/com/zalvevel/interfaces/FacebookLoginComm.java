/*
 * Declares a callback that passes a Facebook id, name, email, first name and last name as strings.
 */
package com.zalvevel.interfaces;

public interface FacebookLoginComm
{
    public void passFBDataToLogin(String fbId, String fbName, String fbEmail, String fbFirstName, String fbLastName);
}
