// Stand-in for the Flutter embedding's FlutterApplication: the base application class of a Flutter
// app. The real one starts loading the Flutter native engine; here there is no native engine, so it
// is a plain Application (FlutterBoost keeps the engine stand-in and the current activity).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
