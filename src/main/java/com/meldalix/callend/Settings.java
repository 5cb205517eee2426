/*
 * Preference screen that edits the four Config values, keeps each list's summary matched to its
 * current choice, and stores every change through Config.save. onCreate first loads Config, then
 * inflates the preferences. For each list it shows the current summary and then registers a change
 * listener. The vibration and toast handlers also run at start-up with bInit true, which copies
 * the list value into Config without playing a preview. Every onCreate ends by opening InfoView.
 */
package com.meldalix.callend;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Toast;

public class Settings extends PreferenceActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// load stored values so saving one setting does not reset the others
		Config.load(getBaseContext());
		addPreferencesFromResource(R.xml.preferences);
		
		ListPreference onIncomingPref = (ListPreference)findPreference("onIncoming");
		// Only the summary is set here, so Config.onIncoming keeps its loaded value until the user
		// changes the list.
		onActionSelected(onIncomingPref, onIncomingPref.getValue());
		onIncomingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				onActionSelected(preference, newValue);
				// The ListPreference delivers its value as a String, which is parsed into an
				// ACTION_ code, e.g. "2" becomes ACTION_DIALER.
				Config.onIncoming = Integer.parseInt(newValue.toString());
				Config.save(getBaseContext());
				// Returning true lets the ListPreference store the new value as well.
				return true;
			}
		});
		
		ListPreference onOutgoingPref = (ListPreference)findPreference("onOutgoing");
		onActionSelected(onOutgoingPref, onOutgoingPref.getValue());
		onOutgoingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				onActionSelected(preference, newValue);
				Config.onOutgoing = Integer.parseInt(newValue.toString());
				Config.save(getBaseContext());
				return true;
			}
		});
		
		ListPreference onVibrationsPref = (ListPreference)findPreference("vibrations");
		// With bInit true the value is copied into Config and saved, but no preview vibration is
		// played.
		onVibrationsSelected(true, onVibrationsPref, onVibrationsPref.getValue());
		onVibrationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				onVibrationsSelected(false, preference, newValue);
				return true;
			}
		});
		
		ListPreference onToastPref = (ListPreference)findPreference("showToast");
		onShowToastSelected(true, onToastPref, onToastPref.getValue());
		onToastPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				onShowToastSelected(false, preference, newValue);
				return true;
			}
		});

		showInfo();
	}
	
	private void onActionSelected(Preference preference, Object newValue) {
		// Used as the summary when the value is not one of the known codes.
		int summaryResId = R.string.prefsSummaryNoText;
		int newVal = Integer.parseInt(newValue.toString());
		
		switch(newVal) {
		case Config.ACTION_NOTHING:
			summaryResId = R.string.prefsSummaryActionNothing;
			break;
		case Config.ACTION_HOME:
			summaryResId = R.string.prefsSummaryActionHome;
			break;
		case Config.ACTION_DIALER:
			summaryResId = R.string.prefsSummaryActionDialer;
			break;
		}
		
		preference.setSummary(summaryResId);
	}
	
	private void onVibrationsSelected(boolean bInit, Preference preference, Object newValue) {
		int summaryResId = R.string.prefsSummaryNoText;
		int newVal = Integer.parseInt(newValue.toString());
		
		switch(newVal) {
		case 0:
			summaryResId = R.string.prefsSummaryNoVibration;
			break;
		case 1:
			summaryResId = R.string.prefsSummary1Vibration;
			break;
		case 2:
			summaryResId = R.string.prefsSummary2Vibrations;
			break;
		case 3:
			summaryResId = R.string.prefsSummary3Vibrations;
			break;
		}
		
		preference.setSummary(summaryResId);
		// Unlike the action handlers, this writes and saves Config even during start-up.
		Config.vibrations = newVal;
		Config.save(getBaseContext());
		
		if (!bInit) {
			// Plays the chosen pattern once as a preview.
			Tools.vibrate(newVal, this);
		}
	}
	
	private void onShowToastSelected(boolean bInit, Preference preference, Object newValue) {
		int summaryResId = R.string.prefsSummaryNoText;
		int newVal = Integer.parseInt(newValue.toString());
		
		switch(newVal) {
		case Config.TOAST_NO:
			summaryResId = R.string.prefsSummaryToastNo;
			break;
		case Config.TOAST_SHORT:
			summaryResId = R.string.prefsSummaryToastShort;
			break;
		case Config.TOAST_LONG:
			summaryResId = R.string.prefsSummaryToastLong;
			break;
		}
		
		preference.setSummary(summaryResId);
		Config.showToast = newVal;
		Config.save(getBaseContext());
		
		if (!bInit) {
			// The preview uses a sample 30-second incoming call, which the short format shows as
			// "0:30".
			Tools.showToastCall(Config.showToast, 30, true, getBaseContext());
		}
	}
    
    /**
     * Every change is already saved by its listener, so this only confirms with a toast.
     */
    public void onSave(View view) {
    	Toast.makeText(this, "Configuration saved", Toast.LENGTH_LONG).show();
    }
    
    public void onHelp(View view) {
    	showInfo();
    }
    
    private void showInfo() {
		Intent intent = new Intent(this, InfoView.class);
		startActivity(intent);
    }

}
