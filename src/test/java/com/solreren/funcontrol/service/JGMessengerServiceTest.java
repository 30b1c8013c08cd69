package com.solreren.funcontrol.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonObject;
import com.solreren.bean.JGUserEventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JGMessengerServiceTest {

    /**
     * Builds event n with code 1100+n; vint1 is 5000000000+n, above the int range, so the upload
     * must keep it as a long (n=0 gives 5000000000, checked at the end).
     */
    private static JGUserEventData event(int n) {
        JGUserEventData e = new JGUserEventData();
        e.setEvent_code(1100 + n);
        e.setEvent_name("messenger test");
        e.setVstr1("bound client");
        e.setVint1(5000000000L + n);
        return e;
    }

    @Test
    public void boundClientsEventsAreAnsweredAndReachTheEventUpload() throws Exception {
        startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        // The system's part: the bound service hands out its binder for the app's component.
        Intent bind = new Intent().setComponent(new ComponentName("com.solreren.funcontrol", JGMessengerService.class.getName()));
        JGMessengerService service = Robolectric.setupService(JGMessengerService.class);
        // Without this mapping, bindService for the component would not reach the service built
        // above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

        // The app's own client sends the first nine events.
        JGUserEventMessager client = JGUserEventMessager.getInstance();
        // Before bindService the client has no connection, so send reports false.
        assertFalse(client.send(event(0)));
        client.bindService(app);
        // Delivers onServiceConnected so the sends below find a bound messenger.
        idle(0);
        for (int n = 0; n < 9; n++) {
            assertTrue(client.send(event(n)));
        }

        // A client of its own sends the tenth and reads the answer.
        Messenger[] server = new Messenger[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                server[0] = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle(0);
        List<Message> replies = new ArrayList<>();
        Message m = Message.obtain(null, 1);
        Bundle data = new Bundle();
        event(9).writeToBundle(data);
        m.setData(data);
        // The handler copies each reply with Message.obtain, because Android recycles the message
        // after handleMessage returns.
        m.replyTo = new Messenger(new Handler(Looper.getMainLooper(), r -> replies.add(Message.obtain(r))));
        server[0].send(m);
        waitUntil("the service answers", 5000, () -> !replies.isEmpty());
        // The answer echoes the event's code in arg1: event(9) gives 1109.
        assertEquals(1, replies.get(0).what);
        assertEquals(1109, replies.get(0).arg1);

        waitUntil("the events are uploaded", 10000, () -> StandIns.api().events().stream()
                .anyMatch(e -> e.get("event_code").getAsInt() == 1100 && "bound client".equals(e.get("vstr1").getAsString())));
        JsonObject first = StandIns.api().events().stream().filter(e -> e.get("event_code").getAsInt() == 1100).findFirst().get();
        assertEquals("messenger test", first.get("event_name").getAsString());
        assertEquals(5000000000L, first.get("vint1").getAsLong());
    }
}
