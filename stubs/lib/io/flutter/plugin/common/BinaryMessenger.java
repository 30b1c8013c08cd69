// Stand-in for the Flutter embedding's BinaryMessenger. Without a Dart VM, messages stay Java
// objects: a channel registers its handler (MethodChannel.MethodCallHandler or
// EventChannel.StreamHandler) under its name, and what the app sends towards Dart (a MethodCall from
// invokeMethod, an event from an EventSink) goes out through send. The engine's DartExecutor is the
// implementation, and the host playing Dart's part reads and drives it there.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    void send(String channel, Object message);
}
