/*
 * Bound service that takes user events from clients over a Messenger. A message with what 1 has
 * its bundle read into a JGUserEventData, which is handed to JGUserEventManager. A reply with what
 * 1 and the event code in arg1 then goes back to msg.replyTo. Messages with any other what are
 * ignored.
 */
package com.solreren.funcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solreren.bean.JGUserEventData;
import com.solreren.manager.JGUserEventManager;

import java.lang.ref.WeakReference;

public class JGMessengerService extends Service {

    private static String TAG = JGMessengerService.class.getSimpleName();
    private Messenger mMessager = new Messenger(new MyHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessager.getBinder();
    }

    /**
     * Static handler that holds the service only weakly, so queued messages do not keep a
     * destroyed service alive; once the service is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<JGMessengerService> mService;

        public MyHandler(JGMessengerService service) {
            mService = new WeakReference<JGMessengerService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            JGMessengerService service = mService.get();
            if (service == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    try {
                        JGUserEventData event = new JGUserEventData();
                        event.readFromBundle(bundle);
                        JGUserEventManager.getInstance().add(event);
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = event.getEvent_code();
                        try {
                            // A client that sets no replyTo makes this throw NullPointerException,
                            // which the outer catch absorbs after the event has already been
                            // added.
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
