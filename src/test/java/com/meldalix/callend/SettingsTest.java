/*
 * Starts the settings screen the same way the launcher would, then works its four list preferences
 * through their dialogs. Each choice must land as an int in the "OnCallEnd" preferences and update
 * the preference summary. Vibration and message choices must also give a sample of what they do.
 * The tests also check that opening the screen shows the info screen, and they cover the Save and
 * Help buttons. In every case the position of the picked item is the value the test expects to be
 * stored.
 */
package com.meldalix.callend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity that the launcher intent names, as Android's launcher does. */
    private Settings start() throws Exception {
        // Resolving the launcher intent also checks that the manifest's launcher entry is the
        // Settings activity; the cast would fail otherwise.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (Settings) Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Clicks the preference at position, then the item of its dialog's list. */
    private ListPreference choose(Settings settings, int position, int item) {
        // Clicking the row opens the preference's list dialog, which is then taken as the latest
        // dialog shown.
        shadowOf(settings.getListView()).performItemClick(position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        // Closing the dialog and running the looper lets the change be stored and the summary
        // updated before the test reads them.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListPreference) settings.getListView().getAdapter().getItem(position);
    }

    private int stored(String key) {
        // -1 marks a key that was never stored, since the stored choices are all 0 or more.
        return context.getSharedPreferences("OnCallEnd", 0).getInt(key, -1);
    }

    private Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void startShowsTheStoredChoicesAndTheInfoScreen() throws Exception {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The preference screen keeps its list values as strings in the default preferences.
        // Incoming "2" is expected to show as the dialer, and three vibrations as their own label.
        editor.putString("onIncoming", "2").putString("vibrations", "3").commit();

        Settings settings = start();

        String[] summaries = new String[4];
        for (int i = 0; i < 4; i++) {
            summaries[i] = ((ListPreference) settings.getListView().getAdapter().getItem(i)).getSummary().toString();
        }
        // Outgoing and message were never set, so the test expects their defaults to show as doing
        // nothing.
        assertArrayEquals(new String[] {"Open the dialer", "Do nothing", "Vibrate three times", "No message"}, summaries);
        // Opening the settings also launches the info screen.
        assertEquals(InfoView.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomingChoiceIsSavedAndNamed() throws Exception {
        ListPreference pref = choose(start(), 0, 1);
        assertEquals(Config.ACTION_HOME, stored("onIncoming"));
        assertEquals("Go to the home screen", pref.getSummary().toString());
    }

    @Test
    public void outgoingChoiceIsSavedAndNamed() throws Exception {
        ListPreference pref = choose(start(), 1, 2);
        assertEquals(Config.ACTION_DIALER, stored("onOutgoing"));
        assertEquals("Open the dialer", pref.getSummary().toString());
    }

    @Test
    public void vibrationChoiceIsSavedNamedAndPlayed() throws Exception {
        ListPreference pref = choose(start(), 2, 2);
        assertEquals(2, stored("vibrations"));
        assertEquals("Vibrate twice", pref.getSummary().toString());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Picking two vibrations plays them at once, with the same pattern the call's end uses.
        assertArrayEquals(new long[] {0, 200, 100, 200}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void messageChoiceIsSavedNamedAndPreviewed() throws Exception {
        Settings settings = start();
        ListPreference pref = choose(settings, 3, 1);
        assertEquals(Config.TOAST_SHORT, stored("showToast"));
        assertEquals("Short message", pref.getSummary().toString());
        // The preview uses a 30-second incoming call in the short form.
        assertEquals("Incoming: 0:30", ShadowToast.getTextOfLatestToast());

        // Picking again in the same activity must replace the stored value and preview the long
        // form.
        choose(settings, 3, 2);
        assertEquals(Config.TOAST_LONG, stored("showToast"));
        assertEquals("Incoming call lasted 30 seconds", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAndHelpButtons() throws Exception {
        Settings settings = start();
        // Takes the info screen started on launch off the queue, so the later check sees only what
        // Help started.
        shadowOf(settings).getNextStartedActivity();

        button(settings, "Save").performClick();
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());

        button(settings, "Help").performClick();
        assertEquals(InfoView.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
