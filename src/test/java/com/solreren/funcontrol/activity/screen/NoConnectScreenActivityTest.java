package com.solreren.funcontrol.activity.screen;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.uicommon.utils.NfcUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import standin.Projector;
import standin.StandIns;

import static com.solreren.funcontrol.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NoConnectScreenActivityTest {

    // A writable NDEF tag as the phone's NFC service hands it over; content[0] is what it holds.
    private static Tag tag(NdefMessage[] content) {
        // These extras are the ones Ndef reads to describe the tag: its current message, capacity,
        // read-write mode and type.
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, content[0]);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // The proxy answers every call other than ndefWrite with true for boolean, 0 for int
        // (success in Android's NFC error codes) and null otherwise, so connect, status and write
        // calls all succeed.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("ndefWrite")) {
                        // args[1] is the message passed to ndefWrite; storing it in content[0]
                        // lets the test and a later tag(content) see what was written.
                        content[0] = (NdefMessage) args[1];
                    }
                    Class<?> t = method.getReturnType();
                    return t == boolean.class ? Boolean.TRUE : t == int.class ? (Object) 0 : null;
                });
        Tag tag = new Tag(new byte[]{4, 1, 2, 3}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0L, service);
        // Robolectric's connect() leaves the tag unaware of it; the NFC service would mark it connected.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    private static Intent tapped(Tag tag, NdefMessage message) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        // A blank tag is tapped with no message; the written tag is tapped with its message so the
        // screen can read it from the intent.
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }

    @Test
    public void tagWrittenForTheProjectorCastsToItWhenTouched() {
        startStandIns();
        Projector projector = StandIns.projector();
        // Clearing the discovered devices makes the following wait depend on this screen's own
        // discovery.
        JGKongGlobal.getLeboDevices().clear();
        String name = projector.name();

        // No tag yet: the user picks the projector the screen found and writes a tag for it.
        ActivityController<NoConnectScreenActivity> first = Robolectric.buildActivity(NoConnectScreenActivity.class).setup();
        waitUntil("the projector found", 8000, () -> JGKongGlobal.getLeboDevices().containsKey("SR00000001"));
        first.get().findViewById(R.id.add_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.nfc_device);
        // RecyclerView creates view holders only during layout, and the dialog gets no layout pass
        // here, so without measure and layout findViewHolderForAdapterPosition(0) would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent write = nextStarted();
        assertEquals(WriteNfcInfoActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(name, write.getStringExtra("nfcName"));
        first.destroy();

        // The writer's output lands in content[0] through the proxy built by tag(content).
        NdefMessage[] content = {null};
        Tag blank = tag(content);
        ActivityController<WriteNfcInfoActivity> writer = Robolectric.buildActivity(WriteNfcInfoActivity.class, write).setup();
        // newIntent delivers the tap the way a foreground NFC dispatch reaches a running activity.
        writer.newIntent(tapped(blank, null));
        assertEquals(writer.get().getString(R.string.write_succed), ShadowToast.getTextOfLatestToast());
        Intent read = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{content[0]});
        // Reading the written message back through NfcUtil yields the projector id followed by
        // three spaces.
        assertEquals("SR00000001   ", NfcUtil.readNfcTag(read));
        // The return to NoConnectScreenActivity and the writer's finish happen only after
        // idle(3000) moves the clock.
        idle(3000);
        assertEquals(NoConnectScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(writer.get().isFinishing());
        writer.destroy();

        // Touching the written tag casts to the projector; the projector ending it shows at once.
        ActivityController<NoConnectScreenActivity> screen = Robolectric.buildActivity(NoConnectScreenActivity.class).setup();
        // MIRROR lines are counted before the tap so the wait below only passes on a mirror
        // request sent after it.
        long mirrors = projector.received().stream().filter(l -> l.startsWith("lelink MIRROR")).count();
        // A fresh tag is built over the same written content, and the message is also put in the
        // intent, as a real read of that tag would.
        screen.newIntent(tapped(tag(content), content[0]));
        waitUntil("the mirror", 8000, () -> projector.received().stream().filter(l -> l.startsWith("lelink MIRROR")).count() > mirrors);
        waitUntil("the casting layout", 3000, () -> screen.get().findViewById(R.id.out_layout).getVisibility() == View.VISIBLE);
        projector.endCast();
        waitUntil("the touch layout again", 3000, () -> screen.get().findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE);
        screen.destroy();
    }
}
