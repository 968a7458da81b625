/*
 * Stand-in for the maker's video player library, which no registry serves: the members that this project calls only.
 * Playback is handed on to android.media.MediaPlayer; plain controls.
 */
package com.zenteria.android.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenteria.android.videoplayer.listener.LockClickListener;
import com.zenteria.android.videoplayer.listener.StandardVideoAllCallBack;

import java.io.File;
import java.util.Map;

/**
 * Plays the url given to setUp through android.media.MediaPlayer once startPlayLogic runs, inside
 * a FrameLayout holding a SurfaceView and a bottom bar of Back, title, fullscreen icon, Lock and
 * Play buttons, and reports its events to the one callback set. The static field holds only the
 * last player started, so releaseAllVideos releases that one alone. The fullscreen flag only
 * decides, with setNeedLockFull called beforehand, whether Lock shows; nothing resizes the view.
 */
public class GSYVideoPlayer extends FrameLayout {

    private static GSYVideoPlayer playing;

    private final LinearLayout controls;
    private final TextView title;
    private final Button back;
    private final ImageView fullscreen;
    private final Button lock;
    private final Button playPause;
    private final SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private String url;
    private Map<String, String> header;
    private StandardVideoAllCallBack callBack;
    private LockClickListener lockClickListener;
    private boolean ifCurrentIsFullscreen;
    private boolean needLockFull;
    private boolean locked;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);

        controls = new LinearLayout(context);
        controls.setBackgroundColor(0xCC000000);
        back = addButton("Back");
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        controls.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullscreen = new ImageView(context);
        controls.addView(fullscreen);
        lock = addButton("Lock");
        lock.setVisibility(GONE);
        playPause = addButton("Play");
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        lock.setOnClickListener(v -> {
            locked = !locked;
            lock.setText(locked ? "Unlock" : "Lock");
            if (lockClickListener != null) lockClickListener.onClick(v, locked);
        });
        // Play (re)connects to the stream
        playPause.setOnClickListener(v -> {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                onVideoPause();
                if (callBack != null) callBack.onClickStop(url);
            } else {
                startPlayLogic();
            }
        });
        // a tap on the blank area shows or hides the controls
        setOnClickListener(v -> {
            controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
            if (callBack != null) callBack.onClickBlank(url);
        });
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        controls.addView(button);
        return button;
    }

    // this stand-in caches nothing, whatever cacheWithPlay and cachePath say
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> header, String title) {
        this.url = url;
        this.header = header;
        this.title.setText(title);
        return true;
    }

    public void startPlayLogic() {
        release();
        playing = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            Surface surface = surfaceView.getHolder().getSurface();
            // If the surface is not yet valid when preparation ends, the video plays without a
            // picture.
            if (surface != null && surface.isValid()) mp.setSurface(surface);
            mp.start();
            playPause.setText("Pause");
            if (callBack != null) callBack.onPrepared(url);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (callBack != null) callBack.onAutoComplete(url);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (callBack != null) callBack.onPlayError(url, what, extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), header);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (callBack != null) callBack.onPlayError(url, e);
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPause.setText("Play");
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPause.setText("Play");
        if (playing == this) playing = null;
    }

    public static void releaseAllVideos() {
        if (playing != null) playing.release();
    }

    protected void showControls() {
        controls.setVisibility(VISIBLE);
    }

    public TextView getTitleTextView() {
        return title;
    }

    public ImageView getFullscreenButton() {
        return fullscreen;
    }

    public Button getBackButton() {
        return back;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        this.ifCurrentIsFullscreen = ifCurrentIsFullscreen;
        lock.setVisibility(needLockFull && ifCurrentIsFullscreen ? VISIBLE : GONE);
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    // touch gestures, auto-rotation and animations are not part of this stand-in
    public void setIsTouchWiget(boolean isTouchWiget) {}
    public void setIsTouchWigetFull(boolean isTouchWigetFull) {}
    public void setRotateViewAuto(boolean rotateViewAuto) {}
    public void setLockLand(boolean lockLand) {}
    public void setShowFullAnimation(boolean showFullAnimation) {}
}
