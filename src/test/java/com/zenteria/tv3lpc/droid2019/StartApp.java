/*
 * Has no asserts, so it passes unless the launch or a cast fails. Its output is the action bar
 * title followed by one indented line per row.
 */
package com.zenteria.tv3lpc.droid2019;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: MainActivity launched under Robolectric, the phone here; prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println(activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(android.R.id.list);
        // Only rows laid out on screen are children, so a longer list prints just its visible
        // part.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
