/*
 * Declares a one-method callback that hands a single string to whatever implements it.
 */
package com.zalvevel.interfaces;

public interface DataToActivity {
    public void passDataToActivity(String value);
}
