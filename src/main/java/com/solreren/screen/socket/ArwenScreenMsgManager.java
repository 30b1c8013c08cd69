/*
 * Builds the protobuf messages sent to the screen and frames them for the TCP link. Each send
 * method fills a builder with sequence 2, serializes it into a ByteArrayOutputStream on the
 * caller's thread, and passes the stream with a numeric message id to sendScreenMsg. sendScreenMsg
 * runs on the IO pool, prefixes a 6-byte little-endian header holding the length and the id, and
 * hands the frame to ArwenScreenDeviceManager, which drops it when no client exists. Incoming data
 * is used only to reset the heartbeat counter.
 */
package com.solreren.screen.socket;

import com.solreren.arwenbean.ArwenComponent;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.config.JGNetGlobal;
import com.solreren.config.ThreadUtils;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.screen.proto.ArwenConnect;
import com.solreren.screen.proto.ArwenHead;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 消息管理(发送 ，解析)
 * */
public class ArwenScreenMsgManager {

    private static ArwenScreenMsgManager instance;
    private static final String TAG = "ArwenScreenMessageManager";
    public static ArwenScreenMsgManager getInstance() {
        if (instance == null) {
            instance = new ArwenScreenMsgManager();
        }
        return instance;
    }

    /**
     * Set when the instance is created and never changed; it serves as the device id when no MAC
     * is available, and stays the same for the life of the process.
     */
    private long oldTime = System.currentTimeMillis();


    /**
     * Heartbeat reply, framed with id 10000.
     */
    public void sendHeartResult() {

        ArwenHead.HeartbeatMsg.Builder builder = ArwenHead.HeartbeatMsg.newBuilder();
        builder.setSequence(2);
        ArwenHead.HeartbeatMsg msg = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            msg.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Client-info message with id 10100, sent on every connect; it carries the protocol version
     * and a device id.
     */
    public void sendVerCodeEvent() {
        ArwenHead.ClientInfoMsg.Builder builder = ArwenHead.ClientInfoMsg.newBuilder();
        builder.setSequence(2);
        builder.setProtoVersion(JGNetGlobal.getVerCode());
        String deviceId = JGNetGlobal.getMac();
        // A null or empty MAC is replaced by oldTime as decimal text, so a creation time of 123456
        // ms gives "123456". "".equals(null) is false, so a null MAC reaches the second test
        // without error.
        if ("".equals(deviceId) || deviceId == null) {
            deviceId = oldTime + "";
        }
        builder.setDeviceId(deviceId);
        ArwenHead.ClientInfoMsg request = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            request.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, 10100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendExitPreView(boolean isCheck) {
        // With isCheck true the message is skipped unless JGArwenManager allows leaving preview;
        // with false it is sent without the check.
        if(isCheck && !JGArwenManager.getInstance().canExitPriew()) return;
        ArwenConnect.ArwenDiyStopPreviewMsg.Builder builder = ArwenConnect.ArwenDiyStopPreviewMsg.newBuilder();
        builder.setSequence(2);
        ArwenConnect.ArwenDiyStopPreviewMsg request = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            request.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, 21001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDelViewMsg(String curViewName) {

        ArwenConnect.ArwenDiyDeleteCompMsg.Builder builder = ArwenConnect.ArwenDiyDeleteCompMsg.newBuilder();
        builder.setSequence(2);
        // The component is identified only by its name, the same name field that comChange sets.
        builder.setName(curViewName);
        ArwenConnect.ArwenDiyDeleteCompMsg request = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            request.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, 21004);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each map entry becomes one order made of a component name and its z value, in HashMap
     * iteration order. The sequence is set inside the loop, so an empty map yields a message with
     * no orders and no sequence.
     */
    public void sendOrderViewMsg(HashMap<String, Integer> hashMap) {

        ArwenConnect.ArwenDiyUpdateOrderMsg.Builder builder = ArwenConnect.ArwenDiyUpdateOrderMsg.newBuilder();
        for (String name : hashMap.keySet()) {
            int z = hashMap.get(name);
            ArwenConnect.ArwenDiyOrder.Builder orderBuilder = ArwenConnect.ArwenDiyOrder.newBuilder();
            orderBuilder.setName(name);
            orderBuilder.setZ(z);
            builder.setSequence(2);
            builder.addOrders(orderBuilder);
        }
        ArwenConnect.ArwenDiyUpdateOrderMsg request = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            request.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, 21005);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add, update, start-preview and review all send the same component-list message and differ
     * only in their ids: 21002, 21003, 21000 and 21006.
     */
    public void sendUpateViewMsg(DiyChlidPage diyChlidPage) {
        comChange(diyChlidPage, 21003);
    }

    public void sendAddViewMsg(DiyChlidPage diyChlidPage) {
        comChange(diyChlidPage, 21002);
    }

    public void sendStartPreViewMsg(DiyChlidPage diyChlidPage) {
        comChange(diyChlidPage, 21000);
    }

    public void sendReViewMsg(DiyChlidPage diyChlidPage) {
        comChange(diyChlidPage, 21006);
    }

    /**
     * Serializes every non-null component of the page. A null component list returns without
     * sending anything, while an empty list still sends a message with no components.
     */
    public void comChange(DiyChlidPage diyChlidPage, int messageId) {
        ArwenConnect.ArwenDiyStartPreviewMsg.Builder builder = ArwenConnect.ArwenDiyStartPreviewMsg.newBuilder();
        builder.setSequence(2);
        if (diyChlidPage.getComponents() == null) {
            return;
        }
        for (int i = 0; i < diyChlidPage.getComponents().size(); i++) {
            ArwenComponent component = diyChlidPage.getComponents().get(i);
            if (component == null) {
                continue;
            }

            ArwenConnect.ArwenDiyComponent.Builder compBuilder = ArwenConnect.ArwenDiyComponent.newBuilder();
            compBuilder.setStyle(component.getStyle());
            compBuilder.setType(component.getType());
            // Photo URLs, video URLs and MD5 lists are copied in their original order.
            for (int j = 0; j < component.getPhotoUrls().size(); j++) {
                compBuilder.addPhotoUrls(component.getPhotoUrls().get(j));
            }
            for (int j = 0; j < component.getVideoUrls().size(); j++) {
                compBuilder.addVideoUrls(component.getVideoUrls().get(j));
            }

            for (int j = 0; j < component.getVideoMd5List().size(); j++) {
                compBuilder.addVideoMd5List(component.getVideoMd5List().get(j));
            }

            // Positions are cast to int, which truncates toward zero: 12.9 becomes 12 and -3.7
            // becomes -3.
            compBuilder.setX((int) component.getX());
            compBuilder.setY((int) component.getY());
            compBuilder.setZ(component.getZ());
            compBuilder.setScaleX(component.getScaleX());
            compBuilder.setScaleY(component.getScaleY());
            compBuilder.setRotate(component.getRotate());
            compBuilder.setRotateSpeed(component.getRotateSpeed());
            compBuilder.setName(component.getName());
            compBuilder.setOpacity(component.getOpacity());
            compBuilder.setWidth(component.getWidth());
            compBuilder.setHeight(component.getHeight());
            compBuilder.setCityId(component.getCityId());
            compBuilder.setManaId(component.getManaId());
            // 文字组件数据
            ArwenConnect.ArwenTextAttr.Builder arwenTextAttr = ArwenConnect.ArwenTextAttr.newBuilder();
            // 相框组件数据
            ArwenConnect.ArwenPhtotoFrame.Builder arwenPhtotoFrame = ArwenConnect.ArwenPhtotoFrame.newBuilder();
            // Text data and photo-frame data both come from the same ext object and are attached
            // only when it exists; a component without ext sends neither.
            ArwenComponentExt componentExt = component.getExt();
            if (componentExt != null) {
                arwenTextAttr.setContent(componentExt.getContent());
                arwenTextAttr.setFontName(componentExt.getFontName());
                arwenTextAttr.setSize(componentExt.getSize());
                arwenTextAttr.setColor(componentExt.getColor());
                arwenTextAttr.setBackgroundColor(componentExt.getBackgroundColor());
                arwenTextAttr.setBold(componentExt.isBold());
                arwenTextAttr.setItalic(componentExt.isItalic());
                arwenTextAttr.setUnderline(componentExt.isUnderline());
                arwenTextAttr.setVertical(componentExt.isVertical());
                arwenTextAttr.setAlign(componentExt.getAlign());
                arwenTextAttr.setSpace(componentExt.getSpace());
                arwenTextAttr.setLineSpace(componentExt.getLineSpace());
                arwenTextAttr.setOutlineColor(componentExt.getOutlineColor());
                arwenTextAttr.setOutlineWidth(componentExt.getOutlineWidth());
                arwenTextAttr.setShadowColor(componentExt.getShadowColor());
                arwenTextAttr.setShadowOffsetX(componentExt.getShadowOffsetX());
                arwenTextAttr.setShadowOffsetY(componentExt.getShadowOffsetY());
                arwenTextAttr.setShadowBlurRadius(componentExt.getShadowBlurRadius());
                arwenTextAttr.setShadowColor2(componentExt.getShadowColor2());
                arwenTextAttr.setShadowOffsetX2(componentExt.getShadowOffsetX2());
                arwenTextAttr.setShadowOffsetY2(componentExt.getShadowOffsetY2());
                arwenTextAttr.setShadowBlurRadius2(componentExt.getShadowBlurRadius2());
                // 图片相框数据
                arwenPhtotoFrame.setStyle(componentExt.getStyle());
                arwenPhtotoFrame.setBorderUrl(componentExt.getBorderUrl());
                arwenPhtotoFrame.setBorderType(componentExt.getBorderType());
                arwenPhtotoFrame.setBorderWidth(componentExt.getBorderWidth());
                arwenPhtotoFrame.setWidth(componentExt.getWidth());
                arwenPhtotoFrame.setHeight(componentExt.getHeight());
                // The two sub-messages are always attached together, even for a component that
                // uses only one of them.
                compBuilder.setText(arwenTextAttr.build());
                compBuilder.setPhotoFrame(arwenPhtotoFrame.build());
            }
            builder.addComponents(compBuilder.build());
        }
        ArwenConnect.ArwenDiyStartPreviewMsg request = builder.build();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            request.writeTo(byteArrayOutputStream);
            sendScreenMsg(byteArrayOutputStream, messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the IO pool, so framing and the socket send happen off the caller's thread; the
     * stream is read here only after serialization has finished.
     */
    private void sendScreenMsg(final ByteArrayOutputStream os, final int messageId) {
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = os.toByteArray();
                // A payload that serializes to zero bytes is never sent.
                if (bytes.length > 0) {
                    int len = bytes.length;
                    byte[] nBytes = new byte[len + 6];
                    // The length field counts the 2-byte id plus the payload but not itself. For
                    // example, a 10-byte payload with id 21001 gives bytes 0C 00 00 00, then 09
                    // 52, then the payload.
                    int packageLen = len + 2;
                    nBytes[0] = (byte)(packageLen & 0xFF);
                    nBytes[1] = (byte)((packageLen & 0xFF00 ) >> 8);
                    nBytes[2] = (byte)((packageLen & 0xFF0000) >> 16);
                    // The mask keeps the top byte in place and the cast keeps only the low 8 bits
                    // of the shifted value, so sign extension from >> does not affect the result.
                    nBytes[3] = (byte)((packageLen & 0xFF000000) >> 24);
                    // 2 bytes -> short
                    int mId = messageId;
                    // The id takes only 2 bytes, so ids above 65535 lose their high bits.
                    nBytes[4] = (byte)(mId & 0xFF);
                    nBytes[5] = (byte)((mId & 0xFF00) >> 8);
                    System.arraycopy(bytes, 0, nBytes, 6, len);
                    ArwenScreenDeviceManager.getInstance().send(nBytes);
                }
            }
        });

    }



    /**
     * Any non-empty packet resets the heartbeat miss count; the content itself is not decoded
     * here. A null array throws inside the try and is only printed.
     */
    public void interpretData(byte[] data) {

        try {
            if (data.length > 0 ) {
                ArwenScreenPingManager.getInstance().cleartTimeCount();// 清除心跳计数
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
