/* Stand-in for the maker's video player library (see GSYVideoPlayer): the player's events, with the stream's url. */
package com.zenteria.android.videoplayer.listener;

public interface StandardVideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickBlank(String url, Object... objects);
}
