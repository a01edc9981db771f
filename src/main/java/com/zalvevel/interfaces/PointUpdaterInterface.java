/*
 * Declares a callback that delivers one point value as a string.
 */
package com.zalvevel.interfaces;

public interface PointUpdaterInterface
{
    public abstract void pointUpdate(String value);
}
