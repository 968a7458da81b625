/* Stand-in for the maker's video player library (see GSYVideoPlayer): turns the screen by button and, if enabled, by sensor. */
package com.zenteria.android.videoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.zenteria.android.videoplayer.GSYVideoPlayer;

/**
 * Listens from construction; angles within 45 degrees of sideways request sensor landscape, all
 * others portrait, whatever the Lock button's state.
 */
public class OrientationUtils extends OrientationEventListener {

    private final Activity activity;
    private final GSYVideoPlayer player;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        super(activity);
        this.activity = activity;
        this.player = player;
        enable();
    }

    public void resolveByClick() {
        activity.setRequestedOrientation(player.isIfCurrentIsFullscreen()
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setEnable(boolean enable) {
        if (enable) enable(); else disable();
    }

    public void releaseListener() {
        disable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) return;
        activity.setRequestedOrientation(degrees % 180 > 45 && degrees % 180 < 135
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
