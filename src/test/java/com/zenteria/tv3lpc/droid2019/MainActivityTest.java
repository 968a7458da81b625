/*
 * Checks that starting MainActivity shows one row per channel of channels.json, in file order:
 * three rows, the third being Movies.
 */
package com.zenteria.tv3lpc.droid2019;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsTheChannelsOfTheDataFile() {
        ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.list);
        // getChildCount counts only laid-out rows, so this holds while all three fit on the
        // Robolectric screen.
        assertEquals(3, list.getChildCount());
        assertEquals("Movies", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
