/*
 * Builds protobuf RequestMessages for key events, mouse deltas, typed data and fling URIs, wraps
 * each in a RemoteMessage and serializes it on the IO pool before passing the bytes to
 * DeviceManager.send. In the other direction, interpretData parses incoming RemoteMessages from
 * either a byte array or a stream. It calls HeartPingManager.cleartTimeCount for each message that
 * parses. Data responses of the config and game-devices types are republished as JGKongData events
 * on the default EventBus, and fling results are only logged in debug mode.
 */
package com.solreren.funcontrol.devicemanager;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solreren.funcontrol.activity.events.JGKongData;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.anymote.Key;
import com.solreren.funcontrol.anymote.Messages;
import com.solreren.funcontrol.utils.LogUtil;
import com.solreren.funcontrol.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class RemoteMessageManager {

    private static final String TAG = "RemoteMessageManager";
    private static RemoteMessageManager instance;

    /**
     * Type tags for Data messages; the type argument of sendInputText selects one, and the
     * receiver distinguishes payloads by it.
     */
    public static final String TV_STRING_TYPE = "com.google.tv.string";
    public static final String TV_APPINFOR_TYPE = "appconfig";

    public static RemoteMessageManager getInstance() {
        if (instance == null) {
            instance = new RemoteMessageManager();
        }
        return instance;
    }

    public void sendKeyEvent(Key.Code code, Key.Action action) {
        Messages.KeyEvent.Builder builder = Messages.KeyEvent.newBuilder();
        builder.setAction(action);
        builder.setKeycode(code);
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        request.setKeyEventMessage(builder);
        sendRequestMessage(request.build());
    }

    public void sendMouseEvent(int x, int y) {
        Messages.MouseEvent.Builder builder = Messages.MouseEvent.newBuilder();
        builder.setXDelta(x);
        builder.setYDelta(y);
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        request.setMouseEventMessage(builder);
        sendRequestMessage(request.build());
    }

    public void sendInputText(String text, String type) {
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        Messages.Data.Builder dataBuilder = Messages.Data.newBuilder();
        dataBuilder.setData(text);
        dataBuilder.setType(type);
        request.setDataMessage(dataBuilder);
        Messages.RequestMessage requestMessage= request.build();
        LogUtil.d("debugmsg requestMessage is "+requestMessage.toString());
        sendRequestMessage(requestMessage);
    }

    /**
     * Sends a Fling whose URI is set to an empty string, in contrast to sendFlippingMsg, which
     * carries the caller's URI.
     */
    public void sendFlippingResult() {
        Messages.Fling.Builder builder = Messages.Fling.newBuilder();
        builder.setUri("");
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        request.setFlingMessage(builder);
        sendRequestMessage(request.build());
    }

    public void sendFlippingMsg(String uri) {
        Messages.Fling.Builder builder = Messages.Fling.newBuilder();
        builder.setUri(uri);
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        request.setFlingMessage(builder);
        sendRequestMessage(request.build());
    }


    /**
     * Every outgoing request passes through here to be wrapped in the RemoteMessage envelope
     * before it is sent.
     */
    public void sendRequestMessage(Messages.RequestMessage requestMessage) {
        Messages.RemoteMessage.Builder builder = Messages.RemoteMessage.newBuilder();
        builder.setRequestMessage(requestMessage);
        Messages.RemoteMessage msg = builder.build();
        if (JGKongGlobal.isDebug()) {
            LogUtil.d("debugsendmsg sendRequestMessage is " + msg.toString());
        }
        sendRemoteMessage(msg);
    }

    public void sendRemoteMessage(final Messages.RemoteMessage remoteMessage) {
        // Serialization and sending run on the IO pool, so this returns before anything is
        // written. A send outcome reaches callers only through whatever DeviceManager.send
        // reports.
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream ms = new ByteArrayOutputStream();
                try {
                    // writeDelimitedTo prefixes a varint length, which lets a stream reader split
                    // messages with parseDelimitedFrom, as the InputStream variant of
                    // interpretData does.
                    remoteMessage.writeDelimitedTo(ms);
                    byte[] byteMessage = ms.toByteArray();
                    // Empty output is not sent at all.
                    if (byteMessage != null && byteMessage.length > 0) {
                        DeviceManager.getInstance().send(byteMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the whole buffer as one message with no length prefix, unlike the stream variant,
     * which expects the delimited form produced by sendRemoteMessage.
     */
    public void interpretData(byte[] buf) {
        try {
            Messages.RemoteMessage remoteMessage = Messages.RemoteMessage.parseFrom(buf);
            // Called before the content is inspected, so any message that parses counts, even one
            // that carries no response.
            HeartPingManager.getInstance().cleartTimeCount();
            if (remoteMessage.hasResponseMessage()) {
                if (remoteMessage.getResponseMessage().hasDataMessage()) {
                    Messages.Data data = remoteMessage.getResponseMessage().getDataMessage();
                    String type = data.getType();
                    String content = data.getData();
                    if (JGKongGlobal.isDebug()) {
                        Log.d("debugsendmsg", "interpretData(byte[] buf) type:" + type + " data:" + content);
                    }
                    // The constant is used as the receiver of equals, so the comparison cannot
                    // throw for an unexpected type. Types other than config and game devices are
                    // dropped without an event.
                    if (JGKongGlobal.MSG_TYPE_CONFIG.equals(type)) {
                        EventBus.getDefault().post(new JGKongData(JGKongGlobal.MSG_TYPE_CONFIG, content));
                    } else if (JGKongGlobal.MSG_TYPE_GAMEDEVICES.equals(type)) {
                        // Game-device lists are posted under the key "GAMEDEVICES_ID" rather than
                        // under the type constant, so subscribers must match that key.
                        EventBus.getDefault().post(new JGKongData("GAMEDEVICES_ID", content));
                    }
                } else if (remoteMessage.getResponseMessage().hasFlingResultMessage()) {
                    Messages.FlingResult flingRs = remoteMessage.getResponseMessage().getFlingResultMessage();
                    if (JGKongGlobal.isDebug()) {
                        Log.d("debugsendmsg", " interpretData(byte[] buf) result..." + flingRs);
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // A buffer that does not parse is printed and reported; no event is posted and
            // cleartTimeCount is not called.
            e.printStackTrace();
            Util.reportError(e);
        }
    }

    public void interpretData(InputStream inputStream) {
        try {
            // Reads one varint-length-prefixed message. The protobuf library returns null when the
            // stream is already at its end, which the next check treats as nothing to do.
            Messages.RemoteMessage remoteMessage = Messages.RemoteMessage.parseDelimitedFrom(inputStream);
            if (remoteMessage == null) {
                return;
            }
            HeartPingManager.getInstance().cleartTimeCount();
            if (remoteMessage.hasResponseMessage()) {
                if (remoteMessage.getResponseMessage().hasDataMessage()) {
                    Messages.Data data = remoteMessage.getResponseMessage().getDataMessage();
                    String type = data.getType();
                    String content = data.getData();
                    if (JGKongGlobal.isDebug()) {
                        Log.d("debugsendmsg", "interpretData(InputStream inputStream)：type:" + type + " data:" + content);
                    }
                    if (JGKongGlobal.MSG_TYPE_CONFIG.equals(type)) {
                        EventBus.getDefault().post(new JGKongData(JGKongGlobal.MSG_TYPE_CONFIG, content));
                    } else if (JGKongGlobal.MSG_TYPE_GAMEDEVICES.equals(type)) {
                        EventBus.getDefault().post(new JGKongData("GAMEDEVICES_ID", content));
                    }
                } else if (remoteMessage.getResponseMessage().hasFlingResultMessage()) {
                    Messages.FlingResult flingRs = remoteMessage.getResponseMessage().getFlingResultMessage();
                    if (JGKongGlobal.isDebug()) {
                        Log.d("debugsendmsg", " interpretData(InputStream inputStream) result..." + flingRs);
                    }
                }

            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            Util.reportError(e);
        } catch (IOException e) {
            e.printStackTrace();
            Util.reportError(e);
        }
    }
}
