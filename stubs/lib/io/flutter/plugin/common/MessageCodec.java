// Stand-in for the Flutter embedding's MessageCodec. Messages stay Java values here, so decoding
// checks that a value is one the codec can carry and hands it on.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
    T decodeMessage(Object message);
}
