// Stand-in for the Flutter embedding's DartExecutor, the engine's messenger. There is no Dart VM here:
// it keeps each channel's handler by channel name and records, per channel, what the app sends towards
// Dart, so a host (a test, the start runner) can play Dart's part: invokeMethod delivers a MethodCall
// to a method channel's handler and hands back its Result, listen subscribes to an event channel, and
// sentOn reads the events and MethodCalls the app sent on a channel.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> sent = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message) {
        sent.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>()).add(message);
    }

    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    public boolean listen(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, event -> send(channel, event));
        return true;
    }

    public void cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        }
    }

    public List<Object> sentOn(String channel) {
        List<Object> messages = sent.get(channel);
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }
}
