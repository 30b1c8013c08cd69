/*
 * Holds the app's debug switches in one lazily created singleton and sends log lines to Android's
 * Log.d under a fixed tag for each subsystem. The master switch starts on, and setDebug turns it
 * on or off. Nearly every debug* method checks that switch before logging, a few also need the
 * ping flag, and the Flutter and Wi-Fi/GPS channels get around it through a constant. The other
 * fields are test and feature flags with plain getters and setters, some static and some per
 * instance. A hex helper turns byte arrays into uppercase text for log output.
 */
package com.solreren.config.debug;

import android.util.Log;

import com.solreren.config.JGStringConfig;

/**
 * function：Control log pringting and hiding
 */
public class JGDebugManager {
  public static final String DEBUG_SEND_MSG = "DEBUG_SEND_MSG"; // 发送消息
  public static final String DEBUG_ALL_MSG = "DEBUG_ALL_MSG"; // 所有消息

  public static final String DEBUG_RECEIVE_MSG = "DEBUG_RECEIVE_MSG"; // 接收消息

  public static final String DEBUG_HEART_MSG = "DEBUG_HEART_MSG"; // 心跳

  public static final String DEBUG_CONNECT_MSG = "DEBUG_CONNECT_MSG"; // 连接监测

  public static final String DEBUG_DEWARPAING = "DEBUG_DEWARPAING"; // 校验

  public static final String DEBUG_AES = "DEBUG_AES"; // aes加密解密

  public static final String DEBUG_HTTP = "DEBUG_HTTP"; // 网络请求监测

  public static final String DEBUG_TAB = "DEBUG_TAB"; // tab

  public static final String DEBUG_USER_EVENT = "DEBUG_USER_EVENT"; // 用户操作

  private static final String DEBUG_PING = "DEBUG_PING"; // ping

  private static final String DEBUG_IMG = "DEBUG_IMG"; // img

  private static final String DEBUG_LOG = "DEBUG_LOG"; // 普通日志打印

  private static final String DEBUG_HOME = "DEBUG_HOME";

  private static final String DEBUG_SCREEN_LOG = "DEBUG_SCREEN_LOG"; // screen

  private static final String DEBUG_TCP = "DEBUG_TCP"; // tcp

  private static final String DEBUG_EVENT_UPLOAD = "DEBUG_EVENT_UPLOAD"; // event_upload

  private static final String DEBUG_H5 = "DEBUG_H5"; // h5

  private static final String DEBUG_WATCH = "DEBUG_WATCH";

  private static final String DEBUG_WIFIGPS = "DEBUG_WIFIGPS";

  private static final String DEBUG_FLUTTER = "DEBUG_FLUTTER";

  /**
   * Extra gate for the ping, TCP and watch channels, which log only when both this flag and the
   * master switch are true.
   */
  private boolean bValuePing = false;

  /**
   * Holder-class idiom: the JVM builds the instance when SingletonHolder is first loaded, on the
   * first call here, and class initialization guarantees it is created once even if threads race.
   */
  public static JGDebugManager getInstance() {
    return SingletonHolder.instance;
  }

  private static class SingletonHolder {
    private static final JGDebugManager instance = new JGDebugManager();
  }

  /**
   * Master switch read by isDebug; it starts true, so logging is on until setDebug is called with
   * some other value.
   */
  private boolean debug = true;

  private boolean bCms = false;

  private boolean bTest = false;

  private boolean bTestLowArwen = false;

  private boolean bTestLowRandArwen = false;

  /**
   * isAppDebug, bDewarpingDebug and bFpsTest are static, so their instance setters write state
   * held at class level.
   */
  private static boolean bDewarpingDebug = false;

  private static boolean bFpsTest = false;

  // 打包测试成true
  private static boolean isAppDebug = false;

  public boolean isDebug() {
    return debug;
  }

  /**
   * Logging is on only when from equals JGStringConfig.DEBUG_SPE_MSG; any other string, or null,
   * turns it off because equals is called on the constant. Returns the resulting state.
   */
  public boolean setDebug(String from) {

    if (JGStringConfig.DEBUG_SPE_MSG.equals(from)) {
      debug = true;
    } else {
      debug = false;
    }
    return debug;
  }

  public boolean isCms() {
    return bCms;
  }

  public void setCms(boolean debug) {
    bCms = debug;
  }

  // 主题测试
  public void setTestTheme(boolean bTest) {
    this.bTest = bTest;
  }

  public boolean isTestTheme() {
    return this.bTest;
  }

  public boolean isTestLowArwen() {
    return bTestLowArwen;
  }

  public void setTestLowArwen(boolean bTestLowArwen) {
    this.bTestLowArwen = bTestLowArwen;
  }

  public boolean isTestLowRandArwen() {
    return bTestLowRandArwen;
  }

  public void setTestLowRandArwen(boolean bTestLowRandArwen) {
    this.bTestLowRandArwen = bTestLowRandArwen;
  }

  // aar tryConnect type
  private static boolean TRY_CONNECT_TYPE = false;

  // FC测试
  private static boolean fanchenTest = false;

  public boolean isTryConnectType() {
    return TRY_CONNECT_TYPE;
  }

  public boolean isFcTest() {
    return fanchenTest;
  }

  // 本地只打印设备相关日志
  public boolean isDebugIot() {
    return onlyDebugIot;
  }

  private static boolean onlyDebugIot = false;

  // 是否进入ip设置
  public boolean isIpAdd() {
    return IP_ADD;
  }

  /**
   * Takes no argument and only ever sets the shared static flag to true.
   */
  public void setIpAdd() {
    JGDebugManager.IP_ADD = true;
  }

  private static boolean IP_ADD = false;

  public void setAppDebug(boolean appDebug) {
    JGDebugManager.isAppDebug = appDebug;
  }

  public boolean isAppDebug() {
    return isAppDebug;
  }

  public boolean isDewarpingDebug() {
    return bDewarpingDebug;
  }

  public void setDewarpingDebug(boolean bDewarpingDebug) {
    JGDebugManager.bDewarpingDebug = bDewarpingDebug;
  }

  public boolean isFpsTest() {
    return bFpsTest;
  }

  public void setFpsTest(boolean bFpsTest) {
    JGDebugManager.bFpsTest = bFpsTest;
  }

  public void debugEventMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_USER_EVENT, msg);
    }
  }

  public void debugSendMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_SEND_MSG, msg);
    }
  }

  public void debugAlldMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_ALL_MSG, msg);
    }
  }

  public void debugReceiveMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_RECEIVE_MSG, msg);
    }
  }

  public void debugConnect(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_CONNECT_MSG, msg);
    }
  }

  public void debugHeartMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_HEART_MSG, msg);
    }
  }

  public void debugDewarPingMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_DEWARPAING, msg);
    }
  }

  public void debugTabMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_TAB, msg);
    }
  }

  public void debugAESMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_AES, msg);
    }
  }

  public void debugHttpMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_HTTP, msg);
    }
  }

  public void debugH5(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_H5, msg);
    }
  }

  public void debugPingMsg(String msg) {
    // Needs both the master switch and bValuePing; debugTcp and debugWatchMsg use the same pair of
    // checks.
    if (isDebug() && bValuePing) {
      Log.d(DEBUG_PING, msg);
    }
  }

  public void debugImgMsg(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_IMG, msg);
    }
  }

  // log
  public void debugLog(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_LOG, msg);
    }
  }

  // log
  public void debugLoginLog(String msg) {
    // Logs under the general tag without checking the master switch, so it still prints after
    // setDebug has turned logging off.
    Log.d(DEBUG_LOG, msg);
  }

  // home
  public void debugHome(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_HOME, msg);
    }
  }

  // screen
  public void debugScreenLog(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_SCREEN_LOG, msg);
    }
  }

  // tcpLog
  public void debugTcp(String msg) {
    if (isDebug() && bValuePing) {
      Log.d(DEBUG_TCP, msg);
    }
  }

  // upload
  public void debugEventUpload(String msg) {
    if (isDebug()) {
      Log.d(DEBUG_EVENT_UPLOAD, msg);
    }
  }

  // Watch
  public void debugWatchMsg(String msg) {
    if (isDebug() && bValuePing) {
      Log.d(DEBUG_WATCH, msg);
    }
  }

  // debugWifiGps
  public void debugWifiGpsMsg(String msg) {
    // ignore debug switch if flutter log needs
    if (isDebug() || isDebugFlutterLog()) {
      Log.d(DEBUG_WIFIGPS, msg);
    }
  }

  // flutter
  private static final boolean DEBUG_FLUTTER_LOG = true;

  /**
   * Returns a compile-time constant that is true, so debugWifiGpsMsg and debugFlutterMsg log even
   * when the master switch is off.
   */
  public boolean isDebugFlutterLog() {
    return DEBUG_FLUTTER_LOG;
  }

  public void debugFlutterMsg(String msg) {
    // ignore debug switch if flutter log needs
    if (isDebug() || isDebugFlutterLog()) {
      Log.d(DEBUG_FLUTTER, msg);
    }
  }
  private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

  /**
   * Writes two uppercase hex digits per byte, high nibble first, so the output is twice
   * data.length long. An empty array gives an empty string, and a null array throws
   * NullPointerException at data.length.
   */
  public static String printHexBinary(byte[] data) {
    StringBuilder r = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // Masking with 0xF undoes sign extension on negative bytes. For b = -1, b >> 4 is -1, which
      // masks to 15 and gives 'F'; the low nibble also gives 'F', so the byte prints as FF.
      r.append(hexCode[(b >> 4) & 0xF]);
      r.append(hexCode[(b & 0xF)]);
    }
    return r.toString();
  }
}
