/*
 * Runs a heartbeat on the main looper. Every 2 s it sends a ping through RemoteMessageManager and
 * adds 2000 to an elapsed counter. Once the counter reaches 6000, that tick starts a reconnect
 * through ConnectTimeWatch and DeviceManager instead of pinging. startHeartPing restarts the cycle
 * from zero, stopHeartPing cancels it, and cleartTimeCount pushes the reconnect back by zeroing
 * the counter.
 */
package com.solreren.devicecontrol.devicemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 心跳包
 */
public class HeartPingManager {
    private static final String TAG = "HeartPingManager";
    private static HeartPingManager _instance; //单例

    /**
     * Elapsed heartbeat time in milliseconds; it grows by HEART_TIME per tick, which matches the
     * tick interval MSG_TIMER_TIME.
     */
    private float timeCount = 0;
    private static final int HEART_TIME = 2000;
    private static final int HEART_MAX_TIME = 6000;


    private static final int MSG_TIMER = 1;
    private static final int MSG_TIMER_TIME = 2000;

    public static HeartPingManager getInstance() {
        if (_instance == null) {
            _instance = new HeartPingManager();
        }
        return _instance;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Trace from start: the ticks at 0, 2 and 4 s each ping and raise timeCount to
                // 2000, 4000 and 6000. The tick at 6 s finds 6000 and reconnects, unless
                // cleartTimeCount ran in between.
                case MSG_TIMER:
                    //超过最大心跳时间，主动重连
                    if (timeCount >= HEART_MAX_TIME) {
                        // After a reconnect no further tick is scheduled, so pinging resumes only
                        // when startHeartPing is called again. The reconnect watch gives up after
                        // 60 s unless the connect succeeds.
                        ConnectTimeWatch.getInstance().reconnectWatch();
                        DeviceManager.getInstance().retryReconnect();
                        timeCount = 0;

                    } else {
                        sendPingData();
                        timeCount += HEART_TIME;
                        // Removing before re-posting keeps at most one tick queued, even if
                        // startHeartPing has already posted one.
                        mHandler.removeMessages(MSG_TIMER);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), MSG_TIMER_TIME);
                    }
                    break;
            }
        }
    };


    /**
     * 连接成功后开始心跳包
     */
    public void startHeartPing() {
        // Stopping first zeroes the counter and drops any queued tick, so two tick chains never
        // run at once.
        stopHeartPing();
        // A zero delay sends the first ping on the next pass of the main looper rather than after
        // 2 s.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), 0);
    }

    /**
     * 停止心跳包
     */
    public void stopHeartPing() {
        timeCount = 0;
        mHandler.removeMessages(MSG_TIMER);
    }


    /**
     * 发送数据
     */
    public void sendPingData() {
        RemoteMessageManager.getInstance().sendFlippingResult();
    }

    /**
     * 清掉计时
     */
    public void cleartTimeCount() {
        timeCount = 0;
    }
}
