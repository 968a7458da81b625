/* Stand-in for the maker's video player library (see GSYVideoPlayer): the Lock button was tapped. */
package com.zenteria.android.videoplayer.listener;

import android.view.View;

public interface LockClickListener {

    void onClick(View view, boolean lock);
}
