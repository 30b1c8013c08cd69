/*
 * Holds one gamepad event to be sent as JSON: a device id, an input type, a source, and a list of
 * key entries. Each KeysBean pairs an int code with a float value, and the same shape serves both
 * buttons and stick axes, so the code decides how the value is read.
 */
package com.solreren.bean;

import java.util.List;

/**
 * 手柄事件：发送给设备的手柄按键/摇杆数据（JSON），keys 为本次的按键或两个摇杆轴
 */
public class JoystickEvent {
    private int deviceId;
    private int inputType;
    private int source;
    /**
     * Null until set; setKeys keeps the given list itself, so later changes to that list show in
     * the event.
     */
    private List<KeysBean> keys;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public List<KeysBean> getKeys() {
        return keys;
    }

    public void setKeys(List<KeysBean> keys) {
        this.keys = keys;
    }

    public static class KeysBean {
        private int code;
        private float value;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
}
