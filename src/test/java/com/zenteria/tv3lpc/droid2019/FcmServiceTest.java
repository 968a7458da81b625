/*
 * Robolectric tests for FcmService. receive builds a RemoteMessage from key and value pairs and
 * feeds it to a new service. It then returns every notification posted so far in the test, because
 * the notification manager is shared by all services of the app. tap reads the intent that a
 * notification's tap would send. The tests cover data messages, notification messages keyed with
 * the gcm.n. prefix, and the ChTitle extra through which MainActivity opens a channel.
 */
package com.zenteria.tv3lpc.droid2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    // the notifications that a message of these keys and values posts
    private List<Notification> receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        FcmService service = Robolectric.setupService(FcmService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsItsNotificationOnTheDefaultChannelUnlessItsBodyIsEmpty() {
        // A data message without a Body must post nothing, even with a title and a channel.
        assertTrue(receive("Title", "Tonight", "ChTitle", "Movies").isEmpty());
        List<Notification> posted = receive("Title", "Tonight", "Body", "New channels added");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Tonight", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New channels added", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tv3lpc_default", notification.getChannelId());
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void notificationMessageWithoutTitleIsTitledAppNameAndItsTapOpensTheChannel() {
        // The gcm.n. keys make a notification message that has a body but no title, so the app
        // name is expected as the title.
        List<Notification> posted = receive("gcm.n.e", "1", "gcm.n.body", "Kick-off now", "ChTitle", "Sport One");
        assertEquals(1, posted.size());
        assertEquals("tv3lpc", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // Building MainActivity from the tapped intent runs onCreate with no saved state, so it
        // opens the named channel at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(posted.get(0))).setup().get();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Sport One", player.getStringExtra("ChTitle"));
        // VideoItem has no equals of its own, so this list comparison passes only if the same
        // VideoItem objects reach the player.
        assertEquals(main.channels.get("Sport One"), player.getSerializableExtra("data"));
    }

    @Test
    public void eachNotificationsTapOpensItsOwnChannel() throws InterruptedException {
        receive("Body", "On now", "ChTitle", "Movies");
        // The short sleep makes the second notification post at a later millisecond than the
        // first.
        Thread.sleep(2);
        List<Notification> posted = receive("Body", "On now", "ChTitle", "News 24");
        // If the two pending intents matched, the later extras could replace the earlier ones and
        // both taps would open News 24.
        assertNotEquals(tap(posted.get(0)).getStringExtra("ChTitle"), tap(posted.get(1)).getStringExtra("ChTitle"));
    }
}
