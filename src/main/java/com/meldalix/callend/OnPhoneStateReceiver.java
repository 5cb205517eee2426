/*
 * Follows phone state broadcasts to detect the end of a call, then runs the action configured for
 * that call's direction. onReceive maps the broadcast string to a TelephonyManager state and
 * passes it to onCallStateChanged. That method marks RINGING as incoming and stamps the start time
 * on the first OFFHOOK. On IDLE directly after OFFHOOK it computes the duration, reloads Config
 * and calls onCallEnd, which vibrates, shows a toast, and then goes to the home screen or the
 * dialer. Call progress is kept in static fields, so it carries over between broadcasts even when
 * each broadcast gets a new receiver instance.
 */
package com.meldalix.callend;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Date;

/**
 * Receives phone state broadcasts and runs the configured actions
 * (vibration, toast, going home or opening the dialer) when a call ends.
 */
public class OnPhoneStateReceiver extends BroadcastReceiver
{
    private static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    private static final String IDLE 	 	= "IDLE";
    private static final String OFFHOOK 	= "OFFHOOK";
    private static final String RINGING 	= "RINGING";
    /**
     * Only the transition from OFFHOOK to IDLE is treated as the end of a call.
     */
    private static int 		m_lastState 	= TelephonyManager.CALL_STATE_IDLE;
    /**
     * This is set on RINGING, so a call that rang before going off hook counts as incoming; it is
     * cleared on every IDLE.
     */
    private static boolean 	m_incommingCall = false;
    /**
     * Epoch seconds of the first OFFHOOK; 0 means not yet stamped.
     */
    private static long 	m_callStartTime = 0;
    private static int 		m_callDuration 	= 0;
    private Context m_context = null;

    /**
     * Maps the broadcast phone state string to a call state and handles it.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
		String appName = context.getString(R.string.app_name);

    	Log.v(appName, "OnPhoneStateReceiver:" + intent.getAction());

    	if (intent.getAction().equals(ACTION_PHONE_STATE_CHANGED)) {
    		m_context = context;
    		Log.v(appName, "ACTION_PHONE_STATE_CHANGED");
    		// The "state" extra holds the TelephonyManager state strings IDLE, OFFHOOK or RINGING.
    		String stateStr = intent.getStringExtra("state");
    		int state = 0;
    		
            if (stateStr.equals(OFFHOOK)) {
            	state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(IDLE)) {
            	state = TelephonyManager.CALL_STATE_IDLE;
            } else if (stateStr.equals(RINGING)) {
            	state = TelephonyManager.CALL_STATE_RINGING;
            } else {
            	// error
            	return;
            }
            
            this.onCallStateChanged(state, "");
            m_lastState = state;
    	}
    }

    /**
     * This method is called when the state changed (e.g. when the phone is ringing).
     *
     * @param state 1=Ringing, 2=Calling/Mo/Connecting (As soon as no longer RINGING), 0=IDLE (Idle/Reject)
     * @param incomingNumber the phone number if the state is "RINGING" 
     */
    private void onCallStateChanged(int state, String incomingNumber) {
    	switch(state) {
    	case TelephonyManager.CALL_STATE_IDLE:
    		// a call that was off hook has just ended
    		if (m_lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
    	    	Date date = new Date();
    	    	// Millisecond time is converted to seconds to match m_callStartTime; a start of
    	    	// 1000 and an end of 1095 give a duration of 95.
    	    	long callEndTime = date.getTime() / 1000;
    	    	m_callDuration = (int)(callEndTime - m_callStartTime);
    	    	// Config is reloaded at each call end, so changes made in Settings since the last
    	    	// call are used.
    	    	Config.load(m_context);
    	    	// m_incommingCall still describes this call here; it is cleared just below.
    	    	if (m_incommingCall) {
    	    		onIncommingCallEnd();
    	    	} else {
    	    		onOutgoingCallEnd();
    	    	}
    		}
    		// These reset on every IDLE, so a ring followed by IDLE without OFFHOOK (a missed or
    		// rejected call) clears the incoming flag without running any action.
    		m_incommingCall = false;
    		m_callStartTime = 0;
    		break;

    	case TelephonyManager.CALL_STATE_OFFHOOK:
    		// Only the first OFFHOOK of a call sets the start time; later OFFHOOK broadcasts
    		// during the same call keep it.
    		if (m_callStartTime == 0) {
    	    	Date date = new Date();
    	    	m_callStartTime = date.getTime() / 1000;
    		}
    		break;

    	case TelephonyManager.CALL_STATE_RINGING:
    		m_incommingCall = true;
    		break;
    	} 
    	
    	m_lastState = state;
    }
    
    private void onIncommingCallEnd() {
    	onCallEnd(Config.onIncoming);
    }
    
    private void onOutgoingCallEnd() {
    	onCallEnd(Config.onOutgoing);
    }
    
    private void onCallEnd(int action) {
    	// Vibration and the toast happen for both directions before the action; the toast reads
    	// m_incommingCall, which is still set at this point.
    	Tools.vibrate(Config.vibrations, m_context);
    	Tools.showToastCall(Config.showToast, m_callDuration, m_incommingCall, m_context);

    	// ACTION_NOTHING, or any unknown value, matches no case, so nothing is launched.
    	switch(action) {
    	case Config.ACTION_HOME:
    		onGoMainScreen();
    		break;
    	case Config.ACTION_DIALER:
    		onDialer();
    		break;
    	}
    }
    
    private void onGoMainScreen() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such
		// as a receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
    }
    
    private void onDialer() {
		// An empty tel: URI opens the dialer with no number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}
    
    /**
     * Re-enables the keyguard.
     */
    private void onLockScreen() {
    	KeyguardManager keyguardManager = (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
    	KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("OnCallEnd");
    	lock.reenableKeyguard();
    }
    
    private void onStartApplication() {
		// Starts an activity by explicit package and class name, in a new task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.meldalix.bible","ChapterView");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		m_context.startActivity(intent);
    }
}
