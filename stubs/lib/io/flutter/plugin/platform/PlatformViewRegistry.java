// Stand-in for the Flutter embedding's PlatformViewRegistry: the view factories by view type. A Flutter
// page asks for a native view by type; the host playing that page calls createView.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public PlatformView createView(String viewTypeId, Context context, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No view factory for type " + viewTypeId);
        }
        return factory.create(context, viewId, factory.getCreateArgsCodec().decodeMessage(args));
    }
}
