/*
 * Watches a connection attempt on the main thread and forces a disconnect through DeviceManager
 * when it runs too long. startConnectWatch records a type (1 for app start, 2 for reconnect) and
 * posts a timer message that re-posts itself every 2000 ms, adding 2000 to timeCount on each tick.
 * Once the count reaches the limit for the type, the count is reset and userDisconnect is called.
 * A type of 0 ends the loop, and stopConnectWatch cancels it.
 */
package com.solreren.devicecontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;

public class ConnectTimeWatch {

  private static final String TAG = "ConnectTimeWatch";
  private static ConnectTimeWatch _instance;
  private float timeCount = 0;

  private static final int Connect_MAX_TIME_STARTAPP = 180 * 1000; // 180s

  private static final int Connect_MAX_TIME_RECONNECT = 60 * 1000; // 60s

  private static final int Connect_TIME = 20 * 100;

  private static final int MSG_TIMER_TIME = 20 * 100;

  private static final int MSG_TIMER = 1;

  // 0: default, 1: start app, 2: reconnect
  private int curConnectType = 0;

  /**
   * Bound to the main looper, so ticks run on the UI thread whichever thread started the watch.
   */
  private final Handler mHandler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == MSG_TIMER) {
            // Dropping any queued tick first keeps a single timer chain alive even if a start call
            // has posted another message.
            mHandler.removeMessages(MSG_TIMER);
            JGDebugManager.getInstance()
                .debugWatchMsg(
                    "ConnectWatchManager...handleMessage...."
                        + "timeCount="
                        + timeCount
                        + ", curConnectType="
                        + curConnectType
                        + ", curIp="
                        + DeviceManager.getInstance().getCurConnectIp());
            // For type 1 the count reaches 180000 after 90 ticks, so userDisconnect fires about
            // 180 s after the start. Type 2 reaches 60000 after 30 ticks, about 60 s.
            if (timeCount >= Connect_MAX_TIME_STARTAPP
                && curConnectType == 1) {
              timeCount = 0;
              JGDebugManager.getInstance()
                  .debugWatchMsg("ConnectWatchManager...Connect_MAX_TIME_STARTAPP...."
                      + "timeCount="
                      + timeCount);
              DeviceManager.getInstance().userDisconnect(JGStringConfig.WATCH_NET_DIS);
            } else if (timeCount >= Connect_MAX_TIME_RECONNECT
                && curConnectType == 2) {
              timeCount = 0;
              JGDebugManager.getInstance()
                  .debugConnect("ConnectWatchManager...Connect_MAX_TIME_RECONNECT...."
                      + "timeCount="
                      + timeCount);
              DeviceManager.getInstance().userDisconnect(JGStringConfig.WATCH_NET_DIS);
            } else {
              // Type 0 means no watch: the count is cleared and no new tick is posted, which ends
              // the loop.
              if (curConnectType == 0) {
                timeCount = 0;
                JGDebugManager.getInstance()
                    .debugConnect("ConnectWatchManager...NET_CONNECT_TYPE_DEFAULT....");
              } else {
                timeCount = timeCount + MSG_TIMER_TIME;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), MSG_TIMER_TIME);
              }
            }
          }
        }
      };

  public static ConnectTimeWatch getInstance() {
    if (_instance == null) {
      _instance = new ConnectTimeWatch();
    }
    return _instance;
  }

  public void startConnectWatch(int type) {
    setCurConnectType(type);
    JGDebugManager.getInstance().debugWatchMsg("startConnectWatch...");
    timeCount = 0;
    mHandler.removeMessages(MSG_TIMER);
    // A zero delay makes the first tick run on the next main-loop pass with timeCount at 0, so
    // that tick only schedules the next one.
    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), 0);
  }

  public void stopConnectWatch() {
    resetConnectType();
    JGDebugManager.getInstance().debugWatchMsg("stopConnectWatch...");
    timeCount = 0;
    mHandler.removeMessages(MSG_TIMER);
  }

  public int getCurConnectType() {
    return curConnectType;
  }

  public void setCurConnectType(int connectType) {
    this.curConnectType = connectType;
  }

  public void resetConnectType() {
    curConnectType = 0;
  }

  public void reconnectWatch() {
    int type = getCurConnectType();
    // Does nothing while a reconnect watch is already running, so repeated calls do not restart
    // its 60 s limit.
    if (type != 2) {
      setCurConnectType(2);
      JGDebugManager.getInstance().debugWatchMsg("reconnectWatch...");
      timeCount = 0;
      mHandler.removeMessages(MSG_TIMER);
      getInstance().startConnectWatch(2);
    }
  }
}
