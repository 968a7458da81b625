/*
 * Robolectric tests of VideoPlayer, driven through MainActivity. watch taps a channel row and
 * builds the player from the intent that MainActivity started. Before that it gives every stream a
 * MediaInfo so that the shadow MediaPlayer accepts it. RecordingMediaPlayer records each data
 * source with its User-Agent and keeps the last player, through which the tests fire prepared,
 * completion and error events. The tests then check playlist failover, fullscreen and lock, the
 * system UI, the lifecycle and the interstitial ad.
 */
package com.zenteria.tv3lpc.droid2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zenteria.tv3lpc.droid2019.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerTest.RecordingMediaPlayer.class)
public class VideoPlayerTest {

    // records each stream given to a MediaPlayer, with its User-Agent
    @Implements(MediaPlayer.class)
    public static class RecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Static, so it spans every player and every test; watch clears it first.
         */
        static final List<String> played = new ArrayList<>();
        /**
         * The newest MediaPlayer given a source; each new stream replaces it, so fired events
         * reach the current player.
         */
        static RecordingMediaPlayer last;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            last = this;
            // An entry is the URI, plus a space and the User-Agent when headers are passed. A map
            // without that key gives the suffix " null".
            played.add(uri + (headers == null ? "" : " " + headers.get("User-Agent")));
            super.setDataSource(context, uri, headers);
        }
    }

    /**
     * The News 24 channel's two streams in file order; watch(0) picks this channel, the first row.
     */
    static final String NEWS = "http://streams.example/news24/main.m3u8";
    static final String NEWS_BACKUP = "http://streams.example/news24/backup.m3u8";

    ActivityController<VideoPlayer> controller;
    VideoPlayer player;

    // taps a channel in MainActivity and starts the VideoPlayer that it asks for
    private void watch(int position) {
        RecordingMediaPlayer.played.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (List<VideoItem> streams : main.channels.values()) {
            for (VideoItem item : streams) {
                // ShadowMediaPlayer needs MediaInfo for a data source before it accepts it: 60000
                // ms duration, and a negative preparation delay so that prepareAsync never
                // finishes alone and the tests fire the prepared listener by hand.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getUrl()), new MediaInfo(60000, -1));
            }
        }
        ListView list = main.findViewById(android.R.id.list);
        // The position is also passed as the row id, which MainActivity's listener ignores.
        list.performItemClick(list.getChildAt(position), position, position);
        // setup takes the player through create, start and resume, so its first stream is already
        // given to a MediaPlayer.
        controller = Robolectric.buildActivity(VideoPlayer.class, shadowOf(main).getNextStartedActivity()).setup();
        player = controller.get();
    }

    private void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        player.videoPlayer.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void tapOnChannelShowsItsTitleAndPlaysItsFirstStreamWithItsUserAgent() {
        watch(1);
        assertEquals("Sport One", player.videoPlayer.getTitleTextView().getText().toString());
        // Row 1 is Sport One, whose first stream carries the User-Agent tv3lpc/1.0.
        assertEquals(Arrays.asList("http://streams.example/sport1/hd.m3u8 tv3lpc/1.0"), RecordingMediaPlayer.played);
    }

    @Test
    public void errorOrCompletionPlaysTheNextStreamWrappingToTheFirstUntilTwoAttemptsInARowFail() {
        watch(0);
        // Expected trace: an error on NEWS moves to NEWS_BACKUP; prepared clears the failure run;
        // completion moves on and wraps to NEWS. The first of the next two errors tries
        // NEWS_BACKUP, and the second stops and releases the player, giving four entries and END.
        RecordingMediaPlayer.last.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        RecordingMediaPlayer.last.invokePreparedListener();
        RecordingMediaPlayer.last.invokeCompletionListener();
        RecordingMediaPlayer.last.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        RecordingMediaPlayer.last.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(Arrays.asList(NEWS, NEWS_BACKUP, NEWS, NEWS_BACKUP), RecordingMediaPlayer.played);
        assertEquals(State.END, RecordingMediaPlayer.last.getState());
    }

    @Test
    public void fullscreenFollowsTheButtonAndTheRotationAndTheLockStopsTheOrientationSensor() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Without an accelerometer there would be no orientation listener whose removal the lock
        // can be checked by.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        watch(0);
        player.videoPlayer.getFullscreenButton().performClick();
        assertEquals(R.drawable.video_shrink, shadowOf(player.videoPlayer.getFullscreenButton().getDrawable()).getCreatedFromResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click("Lock");
        // Locking must unregister every sensor listener, so the screen no longer follows the
        // device's rotation.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        Configuration config = new Configuration(player.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // A change to portrait must leave fullscreen, bringing back the enlarge icon and the
        // orientation listener.
        controller.configurationChange(config);
        assertEquals(R.drawable.video_enlarge, shadowOf(player.videoPlayer.getFullscreenButton().getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void keysShowTheControlsBlankTapHidesTheSystemUiLeavingPausesAndBackReleases() {
        watch(0);
        RecordingMediaPlayer.last.invokePreparedListener();
        View decor = player.getWindow().getDecorView();
        // Clearing the flags first means the later check proves that the blank tap set them.
        decor.setSystemUiVisibility(0);
        // A click on the player view itself is the blank-area tap, which toggles the controls off
        // and must hide the navigation bar.
        player.videoPlayer.performClick();
        assertFalse(player.videoPlayer.getTitleTextView().isShown());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // DPAD_CENTER, the select key of a remote, must bring the controls back.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(player.videoPlayer.getTitleTextView().isShown());

        // Pausing the activity must pause the MediaPlayer. After resume, the Back button must
        // release it, leaving the END state.
        controller.pause();
        assertEquals(State.PAUSED, RecordingMediaPlayer.last.getState());
        controller.resume();
        player.videoPlayer.getBackButton().performClick();
        assertEquals(State.END, RecordingMediaPlayer.last.getState());
    }

    @Test
    public void stoppingPlaybackShowsTheLoadedAdWhichLoadsAgainOnceClosed() {
        watch(0);
        RecordingMediaPlayer.last.invokePreparedListener();
        click("Pause");
        // Pausing playback reports onClickStop, which must show the interstitial once. This stub
        // logs one line per show and closes at once, and the player must then load a fresh ad.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(player.interstitialAd.isLoaded());
    }
}
