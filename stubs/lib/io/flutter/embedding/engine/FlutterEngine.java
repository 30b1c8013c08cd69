// Stand-in for the Flutter embedding's FlutterEngine. There is no native engine or Dart VM here: the
// engine holds the messenger (DartExecutor) through which a host plays Dart's part, the platform view
// registry, and the list of registered plugins (the Dart side's generated plugin registrant is not
// part of this app, so none are added).
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final List<Object> plugins = new ArrayList<>();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public List<Object> getPlugins() {
        return plugins;
    }
}
