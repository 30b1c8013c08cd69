// Stand-in for the Flutter embedding's StandardMessageCodec: the codec for null, booleans, numbers,
// strings, byte arrays, lists and maps of those. A value of any other type is refused, as the real
// codec refuses to write it.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public Object decodeMessage(Object message) {
        if (message == null || message instanceof Boolean || message instanceof Number
                || message instanceof String || message instanceof byte[]) {
            return message;
        }
        if (message instanceof List) {
            for (Object item : (List<?>) message) {
                decodeMessage(item);
            }
            return message;
        }
        if (message instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) message).entrySet()) {
                decodeMessage(entry.getKey());
                decodeMessage(entry.getValue());
            }
            return message;
        }
        throw new IllegalArgumentException("Unsupported value: " + message);
    }
}
