// Stand-in for the YC video player's basic controller (com.yc.video.ui.view.BasisVideoController):
// a layer over the player that holds the control views added to it and the progress switch.
package com.yc.video.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BasisVideoController extends FrameLayout {

    private boolean progressRunning;

    public BasisVideoController(Context context) {
        super(context);
    }

    public void addControlComponent(View component) {
        addView(component, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startProgress() {
        progressRunning = true;
    }

    public void stopProgress() {
        progressRunning = false;
    }
}
