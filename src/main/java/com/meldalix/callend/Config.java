/*
 * Keeps the app's call-end settings in static fields that the receiver, the settings screen and
 * the toast helpers all read and write, and stores them as four ints in a private
 * SharedPreferences file. save always writes all four fields together, so a caller should run load
 * first and then change its one field. Otherwise the others would be overwritten with their
 * in-memory values.
 */
package com.meldalix.callend;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	private static final String PREFERENCES_NAME = "OnCallEnd";
	
	public static final int ACTION_NOTHING 	= 0;
	public static final int ACTION_HOME		= 1;
	public static final int ACTION_DIALER	= 2;
	
	public static final int TOAST_NO 		= 0;
	public static final int TOAST_SHORT 	= 1;
	public static final int TOAST_LONG 		= 2;
	
	/**
	 * onIncoming and onOutgoing hold ACTION_ codes, showToast holds a TOAST_ code, and vibrations
	 * holds a count from 0 to 3; the default 0 means no action for each.
	 */
	public static int onIncoming = 0;
	public static int onOutgoing = 0;
	public static int vibrations = 0;
	public static int showToast = 0;
	
	public static void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        onIncoming 	= settings.getInt("onIncoming", 0);
        onOutgoing= settings.getInt("onOutgoing", 0);
        vibrations= settings.getInt("vibrations", 0);
        showToast = settings.getInt("showToast", 0);
	}
	
	public static void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("onIncoming", onIncoming);
        editor.putInt("onOutgoing", onOutgoing);
        editor.putInt("vibrations", vibrations);
        editor.putInt("showToast", showToast);
        // commit writes synchronously before returning, so a reader that calls load right after
        // sees the new values.
        editor.commit();
	}
}
