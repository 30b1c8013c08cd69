/*
 * Events live in an in-memory queue mirrored as JSON in SPUtils after each add and each successful
 * upload. An add that brings the queue to UPLOAD_COUNT starts an upload, which posts a snapshot of
 * the whole queue, and bUploading keeps one request in flight. Callbacks take the instance lock
 * like the public methods, and success removes exactly the snapshot, so events added during the
 * request stay queued.
 */
package com.solreren.manager;

import com.google.gson.reflect.TypeToken;
import com.solreren.bean.JGUserEventData;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGNetAddress;
import com.solreren.config.SPUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.network.net.JGHttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 用户行为统计上报：事件先进队列并存到本地，攒够一批或应用启动时上报到 HOST_USER_EVENT，
 * 服务端返回 code 0 后移出队列；上报失败的事件留在队列里等下一次。
 */
public class JGUserEventManager {
    private static final String SP_EVENT_QUEUE = "user_event_queue";
    /**
     * The whole queue is sent, so a batch can exceed 10 when earlier uploads failed.
     */
    private static final int UPLOAD_COUNT = 10;

    private final List<JGUserEventData> eventQueue = new ArrayList<>();
    /**
     * Set before the request and cleared in both callbacks; an add while it is set only queues.
     */
    private boolean bUploading = false;

    public static JGUserEventManager getInstance() {
        return JGUserEventManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final JGUserEventManager instance = new JGUserEventManager();
    }

    public synchronized void add(JGUserEventData data) {
        JGDebugManager.getInstance().debugEventMsg("add " + data);
        eventQueue.add(data);
        saveQueue();
        if (eventQueue.size() >= UPLOAD_COUNT) {
            upload();
        }
    }

    // 读出上次未上报的事件并上报
    public synchronized void attemptUploadWhenStartup() {
        String saved = (String) SPUtils.get(SP_EVENT_QUEUE, "");
        // Loading only into an empty queue keeps events already in memory from being added twice.
        if (eventQueue.isEmpty() && !"".equals(saved)) {
            List<JGUserEventData> list = GsonUtils.fromJson(saved, new TypeToken<List<JGUserEventData>>() {
            }.getType());
            if (list != null) {
                eventQueue.addAll(list);
            }
        }
        upload();
    }

    private void saveQueue() {
        SPUtils.put(SP_EVENT_QUEUE, GsonUtils.toJson(eventQueue));
    }

    private void upload() {
        if (bUploading || eventQueue.isEmpty()) {
            return;
        }
        bUploading = true;
        // A copy, so events added while the request is out are not removed on success.
        final List<JGUserEventData> batch = new ArrayList<>(eventQueue);
        RequestBody body = FormBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonUtils.toJson(batch));
        JGHttpRequest.getInstance().requestBodyPost(JGNetAddress.HOST_USER_EVENT, null, body, new JGHttpRequest.RequestJsonCallback() {
            @Override
            public void onSuccess(String tag, JSONObject result) {
                synchronized (JGUserEventManager.this) {
                    bUploading = false;
                    // Any other code, or a missing one read as -1, keeps the batch for the next
                    // try.
                    if (result.optInt("code", -1) == 0) {
                        eventQueue.removeAll(batch);
                        saveQueue();
                    }
                }
            }

            @Override
            public void onFailure(String tag, JGHttpRequest.FailMessage message) {
                synchronized (JGUserEventManager.this) {
                    bUploading = false;
                }
                JGDebugManager.getInstance().debugEventMsg("upload fail " + message);
            }
        }, null);
    }
}
