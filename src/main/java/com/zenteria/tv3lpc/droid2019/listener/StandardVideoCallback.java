package com.zenteria.tv3lpc.droid2019.listener;

import com.zenteria.android.videoplayer.listener.StandardVideoAllCallBack;

/**
 * The player callbacks that VideoPlayer handles
 */
public abstract class StandardVideoCallback implements StandardVideoAllCallBack {
}
