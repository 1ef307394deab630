/*
 * Starts MainActivity under Robolectric and prints the resource name and text of three of its
 * views; it asserts nothing, so it fails only if something throws.
 */
package com.belrito.android.common.activity;

import android.widget.TextView;

import org.belrito.app.ui.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part: starts MainActivity through its lifecycle and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.voip_mode, R.id.main_screen, R.id.main_calls}) {
            // Each id must name a TextView in the shown layout; otherwise the cast or getText()
            // throws.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
