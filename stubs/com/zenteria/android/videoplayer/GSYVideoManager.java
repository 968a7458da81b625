/* Stand-in for the maker's video player library (see GSYVideoPlayer): the default cache folder. */
package com.zenteria.android.videoplayer;

import android.content.Context;

import java.io.File;

public class GSYVideoManager {

    public static void clearAllDefaultCache(Context context) {
        File[] files = new File(context.getCacheDir(), "video-cache").listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
