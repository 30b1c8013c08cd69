// Stand-in for the cast SDK's mirror/player state callback.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    void onStart();

    void onStop();

    void onError(int what, int extra);
}
