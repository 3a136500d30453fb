/*
 * Holds the app's C2D_MESSAGE permission name as a constant in a nested permission class.
 */
package com.peldetra.vibrometer;

public final class Manifest
{
    public static final class permission
    {
	    public static final String C2D_MESSAGE = "com.peldetra.vibrometer.permission.C2D_MESSAGE";
    }
}
