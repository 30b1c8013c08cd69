// Stand-in for FlutterBoost's FlutterBoostDelegate: the app's router for pages that Dart pushes, either
// a native screen or a Flutter page in a container.
package com.idlefish.flutterboost;

public interface FlutterBoostDelegate {
    void pushNativeRoute(FlutterBoostRouteOptions options);

    void pushFlutterRoute(FlutterBoostRouteOptions options);

    boolean popRoute(FlutterBoostRouteOptions options);
}
