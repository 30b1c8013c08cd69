/*
 * Client side of the user-event channel: a process-wide singleton binds by explicit component to
 * JGMessengerService and keeps the service's Messenger while connected. send packs a
 * JGUserEventData into a what-1 message with this client's Messenger as replyTo. bindService must
 * be called and the connection must arrive before send can succeed; until then, and after a
 * disconnect, send returns false.
 */
package com.solreren.funcontrol.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solreren.bean.JGUserEventData;

/**
 * 用于对接服务
 */
public class JGUserEventMessager {
    private static class SingletonHolder {
        private static final JGUserEventMessager instance = new JGUserEventMessager();
    }

    private static String TAG = JGUserEventMessager.class.getSimpleName();

    public static JGUserEventMessager getInstance() {
        return JGUserEventMessager.SingletonHolder.instance;
    }

    private Messenger mMessenger = null;
    private Messenger mServiceMessenger = null;
    /**
     * Receives the service's replies; every reply falls to the default case and is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }
    };
    //绑定服务用的Intent
    private Intent serviceIntent;


    public JGUserEventMessager() {
    }

    public void bindService(Context context) {
        serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.solreren.funcontrol", "com.solreren.funcontrol.service.JGMessengerService"));
        context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Created here, before any connection callback, so replyTo is already set once
        // onServiceConnected lets send go through.
        mMessenger = new Messenger(mHandler);
    }

    //客户端的服务连接
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // A null binder leaves the client unconnected, so send keeps returning false.
            if(service==null){
                mServiceMessenger = null;
            }else{
                mServiceMessenger = new Messenger(service);
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            mServiceMessenger = null;
        }
    };
    public void unbindService(Context context){
        // Exceptions, such as unbinding without a prior bind, are printed and swallowed.
        try {
            context.unbindService(mConnection);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns true only once the message is handed to the service's Messenger; returns false when
     * not connected, when given null, or on RemoteException.
     */
    public boolean send(JGUserEventData bean) {
        if (mServiceMessenger == null) {
            return false;
        }
        if (bean == null) {
            return false;
        }
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bean.writeToBundle(bundle);
        message.setData(bundle);

        //发送数据
        try {
            message.replyTo = mMessenger;
            mServiceMessenger.send(message);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


}
