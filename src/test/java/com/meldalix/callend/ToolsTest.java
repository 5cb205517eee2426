/*
 * Checks the helper that turns a number of seconds into a short colon form and a long worded form.
 * It also checks the helper that plays a number of vibrations as a pattern.
 */
package com.meldalix.callend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void shortFormat() {
        assertEquals("0:5", Tools.seconds2FormatStringShort(5));
        assertEquals("1:15", Tools.seconds2FormatStringShort(75));
        // The short form keeps a zero minutes field between hours and seconds: 3605 is 1 h, 0 min,
        // 5 s.
        assertEquals("1:0:5", Tools.seconds2FormatStringShort(3605));
        assertEquals("1:2:5", Tools.seconds2FormatStringShort(3725));
    }

    @Test
    public void longFormat() {
        // The long form leaves out zero hours and minutes but still prints zero seconds when it is
        // the only part.
        assertEquals("0 seconds", Tools.seconds2FormatStringLong(0));
        assertEquals("1 minutes 15 seconds", Tools.seconds2FormatStringLong(75));
        assertEquals("1 hours 5 seconds", Tools.seconds2FormatStringLong(3605));
        assertEquals("1 hours 2 minutes 5 seconds", Tools.seconds2FormatStringLong(3725));
    }

    @Test
    public void vibrationPatterns() {
        Context context = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The counts without a pattern come first, while nothing has played yet.
        int[] counts = {0, 4, 1, 2, 3};
        // Each vibration adds a 200 ms pulse, with 100 ms pauses between pulses; counts 0 and 4
        // are expected to play nothing.
        long[][] patterns = {null, null, {0, 200}, {0, 200, 100, 200}, {0, 200, 100, 200, 100, 200}};
        for (int i = 0; i < counts.length; i++) {
            Tools.vibrate(counts[i], context);
            assertArrayEquals("count " + counts[i], patterns[i], shadowOf(vibrator).getPattern());
        }
        // -1 means the last pattern played once and was not repeated.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }
}
