// Stand-in for the YC video player's state listener (com.yc.video.player.SimpleStateListener).
package com.yc.video.player;

public abstract class SimpleStateListener {

    public void onPlayStateChanged(int playState) {
    }
}
