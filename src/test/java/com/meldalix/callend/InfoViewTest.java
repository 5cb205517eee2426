/*
 * Builds the InfoView activity under Robolectric and checks that its text starts with the app name
 * and version on the first line, with the version placeholder replaced. It then finds the button
 * labelled OK and expects a click on it to finish the activity.
 */
package com.meldalix.callend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {

    @Test
    public void showsTheVersionNameAndOkCloses() {
        InfoView info = Robolectric.buildActivity(InfoView.class).setup().get();

        String text = ((TextView) info.findViewById(R.id.text)).getText().toString();
        assertTrue(text.startsWith("OnCallEnd 1.0\n"));
        assertFalse(text.contains("[_version_name_]"));

        ArrayList<View> ok = new ArrayList<>();
        // The search matches on visible text, so the test does not depend on the button's id; it
        // takes the first match.
        info.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ((Button) ok.get(0)).performClick();
        assertTrue(info.isFinishing());
    }
}
