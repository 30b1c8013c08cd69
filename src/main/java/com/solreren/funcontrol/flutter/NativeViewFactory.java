/*
 * Builds native platform views for Flutter: creation arguments decoded by StandardMessageCodec are
 * cast to a Map and passed, with the context and view id, into a new NativeView.
 */
package com.solreren.funcontrol.flutter;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

class NativeViewFactory extends PlatformViewFactory {

    NativeViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        final Map creationParams = (Map) args;
        return new NativeView(context, id, creationParams);
    }
}
