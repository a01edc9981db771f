/*
 * Declares a one-method callback that hands a string to its implementer; InMissions shows it as
 * its timer text.
 */
package com.zalvevel.interfaces;

public interface DataToFragment
{
    public void passDataToFragment(String value);
}
