/*
 * Sends a message as a Wi-Fi Direct group owner and reads it from a plain server socket on the
 * loopback address. The manager's fields are set by reflection to describe a formed group whose
 * only known peer is 127.0.0.1. Its receiver is stopped first, and its sender is stopped when the
 * test ends.
 */
package com.solreren.funcontrol.devicemanager;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WifiP2PDirectManagerTest {

    // The peer holds port 9006 on 127.0.0.1 first, so the owner's own receiver cannot take it.
    @Test
    public void groupOwnerSendReachesItsPeer() throws Exception {
        try (ServerSocket peer = new ServerSocket(9006, 1, InetAddress.getByName("127.0.0.1"))) {
            WifiP2PDirectManager owner = new WifiP2PDirectManager();
            Object receiver = ReflectionHelpers.getField(owner, "receiveMessage");
            Thread receiving = ReflectionHelpers.getField(receiver, "thread");
            ReflectionHelpers.callInstanceMethod(receiver, "stop");
            // Waits up to 5 seconds for the receiving thread to end after stop.
            receiving.join(5000);
            try {
                WifiP2pInfo info = new WifiP2pInfo();
                info.groupFormed = true;
                info.isGroupOwner = true;
                ReflectionHelpers.setField(owner, "p2pInfo", info);
                WifiP2pDevice self = new WifiP2pDevice();
                self.deviceName = "owner";
                ReflectionHelpers.setField(owner, "localDevice", self);
                ReflectionHelpers.<Map<String, String>>getField(owner, "deviceMap").put("peer", "127.0.0.1");

                owner.send("hello".getBytes("UTF-8"));
                // Accept gives up after 5 seconds, so a send that never connects fails the test
                // instead of hanging.
                peer.setSoTimeout(5000);
                try (Socket s = peer.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream got = new ByteArrayOutputStream();
                    byte[] buf = new byte[64];
                    // Reads until the sender closes the connection, so the bytes must be exactly
                    // the payload with nothing added.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        got.write(buf, 0, n);
                    }
                    assertEquals("hello", got.toString("UTF-8"));
                }
            } finally {
                // The sender is stopped in finally, so this happens even when the check above
                // fails.
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(owner, "sendMessage"), "stop");
            }
        }
    }
}
