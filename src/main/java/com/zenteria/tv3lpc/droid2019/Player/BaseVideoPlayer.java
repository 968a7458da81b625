/*
 * Extends the player view with a current playlist index. setUpPlaylist passes only the item at
 * that index to setUp, so a caller moves through a playlist by changing position and calling
 * setUpPlaylist again.
 */
package com.zenteria.tv3lpc.droid2019.Player;

import android.content.Context;
import android.util.AttributeSet;

import com.zenteria.android.videoplayer.GSYVideoPlayer;
import com.zenteria.tv3lpc.droid2019.R;
import com.zenteria.tv3lpc.droid2019.model.VideoItem;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Video player that plays one item of a playlist at a time
 */
public class BaseVideoPlayer extends GSYVideoPlayer {

    private int position;

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getFullscreenButton().setImageResource(R.drawable.video_enlarge);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean setUpPlaylist(List<VideoItem> playlist, boolean cacheWithPlay, File cachePath,
                                 Map<String, String> header, String title) {
        // position starts at 0; an index at or past the list's size throws
        // IndexOutOfBoundsException, so callers must wrap it themselves.
        return setUp(playlist.get(position).getUrl(), cacheWithPlay, cachePath, header, title);
    }

    public void onPlaylistEnd() {
        release();
    }

    public void showUI() {
        showControls();
    }
}
