/*
 * Starts an activity from the application context held by JGNetGlobal, so callers need no Context
 * of their own. The shared instance holds no state.
 */
package com.solreren.uicommon.utils;

import android.content.Intent;
import android.os.Bundle;

import com.solreren.config.JGNetGlobal;

// 不需要调用方上下文的页面跳转，参数作为 extras 传入
public class IntentUtils {
    public static final IntentUtils instence = new IntentUtils();

    public static IntentUtils getInstence() {
        return instence;
    }

    public void intent(Class<?> cls) {
        intent(cls, null);
    }

    public void intent(Class<?> cls, Bundle bundle) {
        // A context that is not an activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK. A null bundle adds no extras.
        Intent intent = new Intent(JGNetGlobal.getApplicationContext(), cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        JGNetGlobal.getApplicationContext().startActivity(intent);
    }
}
