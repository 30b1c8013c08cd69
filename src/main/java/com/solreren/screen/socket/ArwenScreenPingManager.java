/*
 * Runs the screen-cast heartbeat as a tick that reschedules itself on the main looper. Each tick
 * sends a heartbeat through ArwenScreenMsgManager and adds HEART_TIME to timeCount, and incoming
 * socket messages reset the count through cleartTimeCount. Once the count passes HEART_MAX_TIME,
 * each tick also asks the device manager to reconnect. Past MSG_MAX_DIS_TIME it disconnects, posts
 * a connect-timeout event and stops rescheduling.
 */
package com.solreren.screen.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solreren.config.JGStringConfig;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;

import org.greenrobot.eventbus.EventBus;

/**
 * 投屏心跳帮助类
 */
public class ArwenScreenPingManager {
	// 定时器
	private static final int MSG_TIMER_TIME = 1500;
	private static final int MSG_TIMER = 1;
	// 超过此时长则断开连接
	private static final int MSG_MAX_DIS_TIME = 30 * 1000;
	
	// 心跳时间间隔
	private static final int HEART_TIME = 1500;
	// 超过3次
	private static final int HEART_MAX_TIME = HEART_TIME * 3;
	
	/**
	 * Milliseconds of unanswered ticks since the last reset, growing by 1500 per tick.
	 */
	private float timeCount = 0;
	
	private static ArwenScreenPingManager _instance;
	
	public static ArwenScreenPingManager getInstance(){
		if(_instance == null){
			_instance = new ArwenScreenPingManager();
		}
		
		return _instance;
	}
	
	public void startHeartPing(){
		JGDebugManager.getInstance().debugScreenLog("startHeartPing...");
		timeCount = 0;
		// The tick handler removes queued ticks before rescheduling, so calling this twice still
		// leaves a single loop.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), 0);
	}
	
	public void stopHeartPing(String msg){
		JGDebugManager.getInstance().debugScreenLog("stopHeartPing...from=" + msg);
		timeCount = 0;
		mHandler.removeMessages(MSG_TIMER);
	}
	
	public void sendPingData(){
		JGDebugManager.getInstance().debugScreenLog("sendPingData...");
		ArwenScreenMsgManager.getInstance().sendHeartResult();
	}
	
	public void cleartTimeCount(){
		JGDebugManager.getInstance().debugScreenLog("cleartTimeCount...");
		timeCount = 0;
	}
	
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TIMER) {
				JGDebugManager.getInstance().debugScreenLog("MSG_TIMER...+timeCount=" + timeCount);

				mHandler.removeMessages(MSG_TIMER);
				
				// With no replies the fifth tick sees 6000 and retries, and the twenty-second tick
				// sees 31500, the first value above 30000, and disconnects.
				if(timeCount > HEART_MAX_TIME){
					if(timeCount > MSG_MAX_DIS_TIME){
						timeCount = 0;
						ArwenScreenDeviceManager.getInstance().userDisconnect();
						
						//通知socket连接超时
						EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_CONNECT_OVER_TIME));
						JGDebugManager.getInstance().debugScreenLog("MSG_MAX_DIS_TIME...");
						// Returning here skips rescheduling, so ticks stop until startHeartPing is
						// called again.
						return;
					}
					ArwenScreenDeviceManager.getInstance().retryReconnect();
				}
				
				sendPingData();
				
				timeCount = timeCount + HEART_TIME;
				
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMER), MSG_TIMER_TIME);
			}
		}
	};
}
