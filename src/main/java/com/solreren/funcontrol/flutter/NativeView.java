package com.solreren.funcontrol.flutter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * Native view shown inside a Flutter page for the registered view type. It shows the creation
 * parameters the page passes, or nothing when there are none.
 */
class NativeView implements PlatformView {
    private final TextView textView;

    NativeView(Context context, int id, Map creationParams) {
        textView = new TextView(context);
        textView.setId(id);
        textView.setText(creationParams == null ? "" : creationParams.toString());
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void dispose() {
    }
}
