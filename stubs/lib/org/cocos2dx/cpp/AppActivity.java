// Stand-in for the cocos2d-x game host's activity, which this app does not have: BlueToothManager
// asks it for the host's context, and with no host running there is none.
package org.cocos2dx.cpp;

import android.content.Context;

public class AppActivity {
    public static Context getContext() {
        return null;
    }
}
