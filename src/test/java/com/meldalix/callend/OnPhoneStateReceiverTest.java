/*
 * Drives the phone-state receiver through sequences of phone states sent as real broadcasts and
 * checks what happens when a call ends. The settings are saved once before each test and then
 * cleared in memory, so the results only pass if the end of the call reads them back from storage.
 * An answered incoming call and an outgoing call must each vibrate, toast and start their chosen
 * activity. A ring that is never picked up must do none of these.
 */
package com.meldalix.callend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnPhoneStateReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void storeSettings() {
        // Incoming and outgoing get different actions so each test can tell which direction the
        // receiver decided on.
        Config.onIncoming = Config.ACTION_DIALER;
        Config.onOutgoing = Config.ACTION_HOME;
        Config.vibrations = 2;
        Config.showToast = Config.TOAST_SHORT;
        Config.save(context);
        // Config.load on the call's end must bring these back.
        Config.onIncoming = Config.onOutgoing = Config.vibrations = Config.showToast = 0;
    }

    /** Broadcasts each phone state in turn, as the phone does. */
    private void phone(String... states) {
        for (String state : states) {
            context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
            // Running the main looper after each broadcast delivers it before the next state is
            // sent, so the receiver sees the states in the order given.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private long[] vibration() {
        // Returns the last pattern passed to the vibrator, or null if it never vibrated.
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void answeredIncomingCallEnds() {
        phone("RINGING", "OFFHOOK", "IDLE");

        // Two vibrations give one 200 ms pulse, a 100 ms pause, then a second pulse, after no
        // initial delay.
        assertArrayEquals(new long[] {0, 200, 100, 200}, vibration());
        // The call takes no real time in the test, so the short duration form reads 0:0 or, if a
        // second boundary is crossed, 0:1.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Incoming: 0:[01]"));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:", started.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void outgoingCallEndsAfterAnUnknownState() {
        // OFFHOOK with no RINGING before it counts as outgoing, and an UNKNOWN state in between
        // must not reset the call.
        phone("OFFHOOK", "UNKNOWN", "IDLE");

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Outgoing: 0:[01]"));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void unansweredRingDoesNothing() {
        // RINGING straight to IDLE is a missed call, so the test expects no pattern, no toast and
        // no started activity.
        phone("RINGING", "IDLE");

        assertNull(vibration());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
