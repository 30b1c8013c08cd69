/*
 * Builds protobuf remote-control requests and hands them to DeviceManager. The requests are key
 * presses, mouse moves, wheel scrolls, typed data and fling URIs. It also decodes incoming
 * RemoteMessage frames into EventBus posts or manager calls. Each request is wrapped in a
 * RemoteMessage envelope and written length-delimited on the IO thread pool. Most send methods
 * first pass through showWaringConnectMsg, which warns the user and posts a device-state update
 * when no link is up. On receipt, each well-formed frame resets the HeartPingManager counter
 * before its response payload is routed by its type string.
 */
package com.solreren.devicecontrol.devicemanager;

import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.R;
import com.solreren.devicecontrol.anymote.Key;
import com.solreren.devicecontrol.anymote.Messages;
import com.solreren.manager.JGManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class RemoteMessageManager {
    private static final String TAG = "RemoteMessageManager";
    /**
     * Created lazily by getInstance. Connection status is not cached here but read from
     * DeviceManager on every call.
     */
    private static RemoteMessageManager instance;

    public static RemoteMessageManager getInstance() {
        if (instance == null) {
            instance = new RemoteMessageManager();
        }
        return instance;
    }

    /**
     * The key code and action go into a KeyEvent inside a RequestMessage. When the connection gate
     * fails, nothing is sent and the caller gets no signal beyond the toast.
     */
    public void sendKeyEvent(Key.Code code, Key.Action action) {
        if (showWaringConnectMsg() == false) {
            return;
        }
        Messages.KeyEvent.Builder builder = Messages.KeyEvent.newBuilder();
        builder.setAction(action);
        builder.setKeycode(code);
        Messages.RequestMessage.Builder builder1 = Messages.RequestMessage.newBuilder();
        builder1.setKeyEventMessage(builder);
        sendRequestMessage(builder1.build());
    }

    /**
     * x and y are stored as deltas, so callers pass relative movement rather than absolute screen
     * positions.
     */
    public void sendMouseEvent(int x, int y) {
        if (showWaringConnectMsg() == false) {
            return;
        }
        Messages.MouseEvent.Builder builder = Messages.MouseEvent.newBuilder();
        builder.setXDelta(x);
        builder.setYDelta(y);
        Messages.RequestMessage.Builder builder1 = Messages.RequestMessage.newBuilder();
        builder1.setMouseEventMessage(builder);
        sendRequestMessage(builder1.build());
    }

    /**
     * Uses the same gate and envelope as sendMouseEvent, but fills the scroll fields of a
     * MouseWheel message.
     */
    public void sendMouseWheel(int x, int y) {
        if (showWaringConnectMsg() == false) {
            return;
        }
        Messages.MouseWheel.Builder builder = Messages.MouseWheel.newBuilder();
        builder.setXScroll(x);
        builder.setYScroll(y);
        Messages.RequestMessage.Builder builder1 = Messages.RequestMessage.newBuilder();
        builder1.setMouseWheelMessage(builder);
        sendRequestMessage(builder1.build());
    }

    /**
     * Sends a Data message with a free-form type tag and payload; the peer routes on the tag, as
     * interpretData does for responses.
     */
    public void sendInputText(String data, String type) {
        if (showWaringConnectMsg() == false) {
            return;
        }
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        Messages.Data.Builder datas = Messages.Data.newBuilder();
        datas.setData(data);
        datas.setType(type);
        request.setDataMessage(datas);
        sendRequestMessage(request.build());
    }

    /**
     * Produces the frame that sendInputText would send, but returns it instead and skips the
     * connection check. writeDelimitedTo prefixes the message with its varint length. A 120-byte
     * message needs one prefix byte (120 < 128), so 121 bytes come back.
     */
    public byte[] buildRemoteMessage(String data, String type) throws Exception {
        Messages.RequestMessage.Builder request = Messages.RequestMessage.newBuilder();
        Messages.Data.Builder datas = Messages.Data.newBuilder();
        datas.setData(data);
        datas.setType(type);
        request.setDataMessage(datas);
        Messages.RequestMessage requestMessage = request.build();

        Messages.RemoteMessage.Builder remoteBuilder = Messages.RemoteMessage.newBuilder();
        remoteBuilder.setRequestMessage(requestMessage);
        Messages.RemoteMessage remoteMessage = remoteBuilder.build();

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        remoteMessage.writeDelimitedTo(pack);

        return pack.toByteArray();
    }

    /**
     * Warns like showWaringConnectMsg but looks only at DeviceManager, ignoring the IoT state.
     * Reconnecting wins over disconnected when both flags are set. If neither is set, no toast is
     * shown, but the state-update event is still posted.
     */
    public boolean waringLocalConnectMsg() {
        boolean connect = DeviceManager.getInstance().isConnect();
        if (connect == false) {
            if (DeviceManager.getInstance().isReConnect()) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.connect_connect_none));
            } else if (DeviceManager.getInstance().isDisConnect()) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.connect_dis));

            }
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DEVICESTATE_UPDATE));
        }
        return connect;
    }

    /**
     * Returns true if DeviceManager is connected. If it is not, but JGFlutterIotMsg reports an IoT
     * connection, it returns true early with no toast and no event. Otherwise it shows the
     * matching toast, posts MSG_DEVICESTATE_UPDATE and returns false.
     */
    public boolean showWaringConnectMsg() {
        boolean iotConnect = false;
        boolean connect = DeviceManager.getInstance().isConnect();
        if (connect == false) {
            iotConnect = JGFlutterIotMsg.getInstance().getIotConnectState();
            if (iotConnect) {
                return true;
            }
            if (DeviceManager.getInstance().isReConnect()) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.connect_connect_none));
            } else if (DeviceManager.getInstance().isDisConnect()) {
                ToastUtils.showShort(JGNetGlobal.getApplicationContext().getString(R.string.connect_dis));

            }

            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DEVICESTATE_UPDATE));
        }
        return connect;
    }


    /**
     * Sends a Fling with an empty URI and, unlike sendFlippingMsg, applies no connection gate.
     */
    public void sendFlippingResult() {
        Messages.Fling.Builder builder = Messages.Fling.newBuilder();
        builder.setUri("");
        Messages.RequestMessage.Builder requestbuilder = Messages.RequestMessage.newBuilder();
        requestbuilder.setFlingMessage(builder);
        sendRequestMessage(requestbuilder.build());
    }

    /**
     * The url is passed unchanged as the Fling URI once the connection gate passes.
     */
    public void sendFlippingMsg(String url) {
        if (showWaringConnectMsg() == false) {
            return;
        }
        Messages.Fling.Builder builder = Messages.Fling.newBuilder();
        builder.setUri(url);
        Messages.RequestMessage.Builder requestbuilder = Messages.RequestMessage.newBuilder();
        requestbuilder.setFlingMessage(builder);
        sendRequestMessage(requestbuilder.build());
    }

    /**
     * Every send path funnels through here to get the RemoteMessage envelope. The method returns
     * before any bytes are written.
     */
    public void sendRequestMessage(Messages.RequestMessage requestMessage) {
        Messages.RemoteMessage.Builder remoteBuilder = Messages.RemoteMessage.newBuilder();
        remoteBuilder.setRequestMessage(requestMessage);
        Messages.RemoteMessage remoteMessage = remoteBuilder.build();
        sendRemoteMessage(remoteMessage);
    }

    /**
     * Serialization and DeviceManager.send run on the IO pool, so callers on the UI thread are not
     * blocked. An IOException while serializing is printed and that message is dropped.
     */
    public void sendRemoteMessage(Messages.RemoteMessage remoteMessage) {
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pack = new ByteArrayOutputStream();
                try {
                    remoteMessage.writeDelimitedTo(pack);
                    byte[] msg = pack.toByteArray();
                    if (msg != null && msg.length > 0) {
                        DeviceManager.getInstance().send(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects buf to hold exactly one serialized RemoteMessage with no length prefix, unlike the
     * stream overload. It routes only config, cast_result and game-device responses; other types
     * are logged and ignored. Malformed bytes end in a printed stack trace, and the heartbeat
     * counter is not reset.
     */
    public void interpretData(byte[] buf) {
        try {
            Messages.RemoteMessage remoteMessage = Messages.RemoteMessage.parseFrom(buf);
            if (remoteMessage == null) {
                return;
            }
            //心跳处理
            HeartPingManager.getInstance().cleartTimeCount();

            // The heartbeat was already reset, so a well-formed frame with no response still
            // counts as the link being alive.
            if (remoteMessage.hasResponseMessage()) {
                if (remoteMessage.getResponseMessage().hasDataMessage()) {
                    Messages.Data data = remoteMessage.getResponseMessage().getDataMessage();
                    String type = data.getType();
                    String mydata = data.getData();
                    // Every data response is logged through the debug manager before it is routed.
                    JGDebugManager.getInstance().debugReceiveMsg("interpretData(byte[] buf) type:" + type + " data:" + mydata);
                    //配置信息
                    if (JGStringConfig.MSG_TYPE_CONFIG.equals(type)) {
                        // Device info is stored before the event is posted, so subscribers
                        // reacting to MSG_TYPE_CONFIG see the new data.
                        JGManager.getInstance().setDevicesInfor(mydata, true, true);
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_CONFIG));

                    } else if ("cast_result".equals(type)) {
                        EventBus.getDefault().post(new JGKongData("cast_result", mydata));
                    } else if (JGStringConfig.MSG_TYPE_GAMEDEVICES.equals(type)) {

                        // Posted under the key "GAMEDEVICES_ID" rather than the type string, so
                        // subscribers must match that key.
                        EventBus.getDefault().post(new JGKongData("GAMEDEVICES_ID", mydata));

                    }

                } else if (remoteMessage.getResponseMessage().hasFlingResultMessage()) {
                    Messages.FlingResult result = remoteMessage.getResponseMessage().getFlingResultMessage();
                    // Fling results are only logged here.
                    JGDebugManager.getInstance().debugHeartMsg(" interpretData(byte[] buf) result..." + result);
                }
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads at most one length-delimited frame per call. It returns at once when available()
     * reports 0, so a caller can poll without blocking on an idle stream.
     */
    public void interpretData(InputStream inputStream) {
        try {
            if (inputStream.available() == 0) {
                return;
            }
            // Reads the varint length, then exactly that many bytes, leaving later frames in the
            // stream for the next call. A one-byte prefix of 120, for example, consumes 121 bytes
            // in total.
            Messages.RemoteMessage remoteMessage = Messages.RemoteMessage.parseDelimitedFrom(inputStream);
            // parseDelimitedFrom returns null when the stream ends before the first byte of a
            // frame.
            if (remoteMessage == null) {
                return;
            }
            //心跳处理
            HeartPingManager.getInstance().cleartTimeCount();

            if (remoteMessage.hasResponseMessage()) {
                if (remoteMessage.getResponseMessage().hasDataMessage()) {
                    Messages.Data data = remoteMessage.getResponseMessage().getDataMessage();
                    String type = data.getType();
                    String mydata = data.getData();

                    //配置信息
                    if (JGStringConfig.MSG_TYPE_CONFIG.equals(type)) {
                        JGManager.getInstance().setDevicesInfor(mydata, true, true);
                        // Unlike the byte-array overload, a config response also records the
                        // current connection IP in history before the event goes out.
                        JGManager.getInstance().addNewHistoryIp(DeviceManager.getInstance().getCurConnectIp());
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_CONFIG));

                    } else if ("cast_result".equals(type)) {
                        EventBus.getDefault().post(new JGKongData("cast_result", mydata));
                    } else if (JGStringConfig.MSG_TYPE_GAMEDEVICES.equals(type)) {

                        EventBus.getDefault().post(new JGKongData("GAMEDEVICES_ID", mydata));

                    } else if (JGStringConfig.MSG_TYPE_DESKTOPINFO.equals(type)) {

                        // Desktop info and arwen messages are handed straight to JGArwenManager
                        // instead of EventBus.
                        JGArwenManager.getInstance().praseDesktopJson(mydata);

                    } else if (JGStringConfig.MSG_TYPE_RECEIVE_ARWEN_MSG.equals(type)) {

                        JGArwenManager.getInstance().arwenMsgSync(mydata);

                    } else if (JGStringConfig.MSG_TYPE_DEWARPING_RESULT.equals(type)) {

                        // Most remaining types are reposted under their own type key with the
                        // payload. DEWARPING_IMG and FITTING_IMG match empty branches, so their
                        // payloads are dropped.
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_DEWARPING_RESULT, mydata));

                    } else if (JGStringConfig.MSG_TYPE_DEWARPING_IMG.equals(type)) {//图片回调
                    } else if (JGStringConfig.MSG_TYPE_FITTING_RESULT.equals(type)) {

                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_FITTING_RESULT, mydata));

                    } else if (JGStringConfig.MSG_TYPE_FITTING_IMG.equals(type)) {//图片回调
                    } else if (JGStringConfig.MSG_TYPE_VOLUME.equals(type)) {//音量
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TYPE_VOLUME, mydata));
                    } else if (JGStringConfig.MSG_AMBIENT_LIGHT.equals(type)) {//启动灯效的开关消息
                        // The ambient-light type is reposted under the different key
                        // MSG_AMBIENT_LIGHT_MSG, which subscribers must listen for.
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_AMBIENT_LIGHT_MSG, mydata));
                    } else if (JGStringConfig.MSG_DOMAIN_APP.equals(type)) {//app
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DOMAIN_APP, mydata));

                    } else if (JGStringConfig.MSG_DOMAIN_PROP.equals(type)) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DOMAIN_PROP, mydata));

                    } else if (JGStringConfig.MSG_DOMAIN_SCREEN_CAPTURE.equals(type)) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DOMAIN_SCREEN_CAPTURE, mydata));

                    } else if (JGStringConfig.MSG_DOMAIN_IMAGE_OVERLAY.equals(type)) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_DOMAIN_IMAGE_OVERLAY, mydata));

                    }

                } else if (remoteMessage.getResponseMessage().hasFlingResultMessage()) {
                    remoteMessage.getResponseMessage().getFlingResultMessage();
                }
            }

        } catch (InvalidProtocolBufferException e) {
            // A malformed frame is printed and skipped, and the heartbeat is not reset for it.
            e.printStackTrace();
        } catch (IOException e) {
            // Covers failures from available() or from reading the stream; the error is printed
            // and the call returns.
            e.printStackTrace();
        }
    }

    /**
     * Holds the System.currentTimeMillis value of the last handled socket error and drives the
     * one-second throttle below.
     */
    private double lastChangeTime = 0;//上次重连处理时间
    /**
     * Acts only when the exception message contains "Socket closed" or "reset", and at most once
     * per 1000 ms. With lastChangeTime at 5000, an error at 5800 (gap 800) is skipped. One at 6100
     * passes and sets lastChangeTime to 6100, then reads the stored database IP.
     */
    private void connectErrorRetryConnect(InvalidProtocolBufferException e) {
        if (e != null && !TextUtils.isEmpty(e.getMessage()) && (e.getMessage().contains("Socket closed") || e.getMessage().contains("reset"))) {
            if (System.currentTimeMillis() - lastChangeTime > 1000) {
                lastChangeTime = System.currentTimeMillis();
                String bindIp = JGManager.getInstance().getDataBaseIp();
                TextUtils.isEmpty(bindIp);
            }
        }
    }
}
