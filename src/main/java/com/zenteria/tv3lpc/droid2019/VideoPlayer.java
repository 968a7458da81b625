/*
 * Full-screen activity that plays a playlist passed in its launching Intent, moving on to another
 * entry after an error or completion and showing an interstitial ad when the user stops playback.
 * onCreate sets up the ad, then, only when both the "data" and "ChTitle" extras are present,
 * stores them and calls setupPlayer, which wires the player view, callbacks and orientation
 * handling before starting playback. playNext and playItem share playAttempts and the player's
 * position to walk the list, and onPrepared resets the counter. Lifecycle methods pause and
 * release the player, while key presses and configuration changes keep the system bars hidden.
 */
package com.zenteria.tv3lpc.droid2019;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenteria.android.videoplayer.GSYVideoManager;
import com.zenteria.android.videoplayer.GSYVideoPlayer;
import com.zenteria.android.videoplayer.listener.LockClickListener;
import com.zenteria.android.videoplayer.utils.CommonUtil;
import com.zenteria.android.videoplayer.utils.OrientationUtils;
import com.zenteria.tv3lpc.droid2019.Player.BaseVideoPlayer;
import com.zenteria.tv3lpc.droid2019.listener.StandardVideoCallback;
import com.zenteria.tv3lpc.droid2019.model.VideoItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends AppCompatActivity {

    // Declare variables
    BaseVideoPlayer videoPlayer;
    /**
     * Stays null when the Intent lacks the required extras, in which case setupPlayer never runs.
     */
    List<VideoItem> playlist;
    /**
     * Counts consecutive switches made without a successful prepare; playNext stops after 2.
     */
    int playAttempts = 0;
    String channelTitle;
    OrientationUtils orientationUtils;
    /**
     * Reloaded each time an ad is closed, so a new one is ready for the next stop.
     */
    InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Log.e("VideoPlayer", e.toString());
        }
    }

    /**
     * Sets the player's position, then hands it the whole playlist; callers must pass an index
     * below playlist.size(), which playNext checks before calling.
     */
    private void playItem(int index) {

        if (playlist == null) return;

        if (playlist.isEmpty()) return;

        videoPlayer.setPosition(index);

        // The User-Agent header is built from the chosen item only and passed along with the full
        // playlist.
        if (playlist.get(index).getUserAgent() != null)
        {
            Map<String, String> header = new HashMap<>();
            header.put("User-Agent", playlist.get(index).getUserAgent());
            videoPlayer.setUpPlaylist(playlist, false, null, header, channelTitle);
        }
        else
            // set video url
            videoPlayer.setUpPlaylist(playlist, false, null, null, channelTitle);
    }

    /**
     * Called on create, on blank-area taps, on D-pad keys and after every configuration change,
     * since the system can show the bars again.
     */
    private void hideSystemUi() {
        CommonUtil.hideSupportActionBar(this, true, true);
        CommonUtil.hideNavKey(this);
    }

    /**
     * playItem(0) sets up the source first and startPlayLogic runs last, with the title,
     * orientation helper and listeners wired in between.
     */
    private void setupPlayer() {
        // play 1st item in the playlist
        playItem(0);

        // show video title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(channelTitle);

        //init the orientation rotation tool
        orientationUtils = new OrientationUtils(this, videoPlayer);

        // show full screen button
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
                // The fullscreen flag and icon are switched before the orientation helper acts on
                // the click.
                orientationUtils.resolveByClick();
            }
        });

        // back button pressed
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        videoPlayer.setStandardVideoAllCallBack(new StandardVideoCallback() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // reset consecutive playback attempt counter
                playAttempts = 0;
            }

            @Override
            public void onPlayError(String s, Object... objects) {
                // switch to next item on playback error
                playNext();
            }

            @Override
            public void onAutoComplete(String s, Object... objects) {
                // switch to next item upon completion
                playNext();
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                // Stopping shows the interstitial only when one has finished loading; otherwise
                // nothing extra happens.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onClickBlank(String s, Object... objects) {
                hideSystemUi();
            }
        });

        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        // Enables touch gestures both in normal and in fullscreen mode.
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setIsTouchWigetFull(true);

        //设置旋转
        videoPlayer.setRotateViewAuto(true);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);

        // Starts the item that playItem(0) prepared.
        videoPlayer.startPlayLogic();
    }

    //横竖屏切换
    private void toggleFullscreen() {
        // Only flips the player's fullscreen flag and button icon; rotation itself is left to the
        // orientation helper and onConfigurationChanged.
        if (!videoPlayer.isIfCurrentIsFullscreen()) {
            videoPlayer.setIfCurrentIsFullscreen(true);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_shrink);
        } else {
            videoPlayer.setIfCurrentIsFullscreen(false);
            videoPlayer.getFullscreenButton().setImageResource(R.drawable.video_enlarge);
        }
    }

    /**
     * Example: with 3 items, position 2 and playAttempts 0, index 3 is not below size 3, so
     * playback wraps to item 0 and playAttempts becomes 1; two switches without an onPrepared end
     * playback on the next call. A one-item list ends at once, since neither branch applies.
     */
    private void playNext() {
        int index;

        // limit consecutive retries to 2
        if (playAttempts < 2) {
            // go to the next list item if there is one
            if (playlist.size() > (index = (videoPlayer.getPosition() + 1))) {
                playAttempts++;
                playItem(index);
                videoPlayer.startPlayLogic();
                return;
            }
            // go to 1st list item if there is one
            else if (playlist.size() > 1) {
                playAttempts++;
                playItem(0);
                videoPlayer.startPlayLogic();
                return;
            }
        }
        // otherwise, end playback
        videoPlayer.onPlaylistEnd();

    }

    // Handle Back button tap
    @Override
    public void onBackPressed() {
        // Callbacks are detached first, so releasing the videos cannot route into playNext while
        // the activity is closing.
        try {
            //remove listeners
            videoPlayer.setStandardVideoAllCallBack(null);

            //stop player
            GSYVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            Log.e("VideoPlayer", e.toString());
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape forces fullscreen; portrait leaves it and re-enables the orientation helper
        // that a screen lock may have disabled.
        super.onConfigurationChanged(newConfig);

        //如果旋转了就全屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
        } else {
            if (videoPlayer.isIfCurrentIsFullscreen()) {
                toggleFullscreen();
            }
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }

        hideSystemUi();
    }

    /**
     * The ad is set up before the extras check, so it exists even when no playlist arrives;
     * getExtras() is used without a null check, so the activity must be started with extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Get a handle to the video view
        videoPlayer = findViewById(R.id.video_player);

        // handle full screen & hide virtual button
        hideSystemUi();

        interstitialAd = new InterstitialAd(this);
        // The ad unit id is read from a static field on MainActivity.
        interstitialAd.setAdUnitId(MainActivity.initAdUnit);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();

        // setup player if playable object is passed from main activity
        if (getIntent().getExtras().containsKey("data") &&
            getIntent().getExtras().containsKey("ChTitle") &&
            getIntent().getSerializableExtra("data") != null &&
            !TextUtils.isEmpty(getIntent().getExtras().getString("ChTitle")))
        {
            // get the playlist object from which we'll play the items
            playlist = (List)getIntent().getSerializableExtra("data");
            // Both extras were checked non-empty above, so setupPlayer always gets a playlist and
            // a title.
            channelTitle = getIntent().getExtras().getString("ChTitle");

            setupPlayer();
        }
    }

    // Release player resources upon exiting
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        // Each release step sits in one try block, so a failure is only logged and the later steps
        // are skipped.
        super.onDestroy();
        try {
            // stop orientation sensor
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }

            // stop player
            videoPlayer.release();

            // Clears the video library's default cache for this context once the player is
            // released.
            GSYVideoManager.clearAllDefaultCache(this);
        } catch (Exception e) {
            Log.e("VideoPlayer", e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a key press acts, so holding a D-pad key does not call showUI
        // over and over; the event still goes to super either way.
        if (event.getRepeatCount() == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // hide the action bar & navigation keys
                    hideSystemUi();

                    // show the media controls
                    videoPlayer.showUI();
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Failures while pausing are only logged, so onPause always completes.
            videoPlayer.onVideoPause();
        } catch (Exception e) {
            Log.e("VideoPlayer", e.toString());
        }
    }

}
