/*
 * Static helpers for reading text resources, playing a vibration pattern by count, and building
 * the call-end toast. Toast text comes from string-resource templates in which [_call_type_] is
 * replaced with the call direction and [_duration_] with the formatted duration.
 */
package com.meldalix.callend;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Tools {
	
	// Package name of this application
	public static final String THIS_PACKAGE_NAME = "com.meldalix.callend";

	/**
	 * Reads the whole raw resource as UTF-8 in chunks of 10240 characters. On IOException it returns
	 * whatever was read so far, which may be "".
	 */
	public static String extractStringResource(int id, Context context) {
		String text = "";
		InputStream input = context.getResources().openRawResource(id);
		try {
		    Reader reader = new InputStreamReader(input, "UTF8");
		    char[] buffer = new char[10240];
		    // Each chunk read is appended to text until read returns -1 at the end of the stream.
		    for (int nRead = 0; (nRead = reader.read(buffer)) != -1; 
		         text += new String(buffer, 0, nRead));
		    input.close();
		    
		} catch (IOException ex) {
		    Log.w("Resources", "Error extracting " + id, ex);
		}
		
		return text;
	}
	
	public static String getStringResource(int id, Context context) {
		return (String)context.getResources().getText(id);
	}
	
	/**
	 * The pattern alternates delay and vibration times in ms, starting with a delay:
	 * {0,200,100,200} buzzes 200 ms, pauses 100 ms, then buzzes 200 ms; a count outside 0..3 gives
	 * null and no vibration.
	 */
	private static long[] getVibratorPattern(int vibrations) {
		long[] pattern;
		
		switch(vibrations) {
		case 0:
			pattern = null;
			break;
		case 1:
			pattern = new long[] {0, 200};
			break;
		case 2:
			pattern = new long[] {0, 200, 100, 200};
			break;
		case 3:
			pattern = new long[] {0, 200, 100, 200, 100, 200};
			break;
		default:
			pattern = null;
			break;
		}
		return pattern;
	}
	
	public static void vibrate(int vibrations, Context context) {
		long[] vibPattern = getVibratorPattern(vibrations);
		if (vibPattern != null) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);    
			if (vibrator != null) {
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(vibPattern, -1);
			}
		}
	}
	
	public static void showToastCall(int toastType, int callSeconds, boolean 
			incommingCall, Context context) {
		String msg = "";

		// A toastType other than the three codes leaves msg empty, and an empty toast is still
		// shown.
		switch(toastType) {
		case Config.TOAST_NO:
			return;
		case Config.TOAST_SHORT:
			msg = makeShortToastMessage(callSeconds, incommingCall, context);
			break;
		case Config.TOAST_LONG:
			msg = makeLongToastMessage(callSeconds, incommingCall, context);
			break;
		}
		
		// Both types use LENGTH_LONG; the type picks the message wording, not how long the toast
		// stays on screen.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static String makeShortToastMessage(int callSeconds, boolean incommingCall,
			Context context) {
		String callTypeStr;
		if (incommingCall) {
			callTypeStr = getStringResource(R.string.toast_short_incoming, context);
		} else {
			callTypeStr = getStringResource(R.string.toast_short_outgoing, context);
		}
		String msg = getStringResource(R.string.toast_short_message, context).replace("[_call_type_]", callTypeStr);
		return msg.replace("[_duration_]", seconds2FormatStringShort(callSeconds));
	}
	
	public static String makeLongToastMessage(int callSeconds, boolean incommingCall,
			Context context) {
		String callTypeStr;
		if (incommingCall) {
			callTypeStr = getStringResource(R.string.toast_long_incoming, context);
		} else {
			callTypeStr = getStringResource(R.string.toast_long_outgoing, context);
		}
		String msg = getStringResource(R.string.toast_long_message, context).replace("[_call_type_]", callTypeStr);
		return msg.replace("[_duration_]", seconds2FormatStringLong(callSeconds));
	}
	
	/**
	 * 3725 gives h=1, then 125 left gives m=2 and s=5, so "1:2:5"; fields are not zero-padded, so
	 * 65 gives "1:5".
	 */
	public static String seconds2FormatStringShort(int seconds) {
		int h = seconds / (60 * 60);
		seconds -= h * 60 * 60;
		int m = seconds / 60;
		seconds -= m * 60;
		int s = seconds;
		
		String result = Integer.toString(s);
		result = Integer.toString(m) + ":" + result;
		if (h != 0) {
			result = Integer.toString(h) + ":" + result;
		}
		return result;
	}
	
	/**
	 * 3725 gives "1 hours 2 minutes 5 seconds"; a zero minute count is left out even when hours
	 * appear, so 3605 gives "1 hours 5 seconds".
	 */
	public static String seconds2FormatStringLong(int seconds) {
		int h = seconds / (60 * 60);
		seconds -= h * 60 * 60;
		int m = seconds / 60;
		seconds -= m * 60;
		int s = seconds;
		
		String result = Integer.toString(s) + " seconds";
		if (m != 0) {
			result = Integer.toString(m) + " minutes " + result;
		}
		if (h != 0) {
			result = Integer.toString(h) + " hours " + result;
		}
		return result;
	}
}
