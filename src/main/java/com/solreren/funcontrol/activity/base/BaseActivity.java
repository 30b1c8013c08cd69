/*
 * Base screen that registers with the network monitor for its whole lifetime and offers status-bar
 * and title-bar helpers. Registration starts in onCreate and ends in onDestroy before super.
 * onNetWorkStateChange reduces a network state to a Wi-Fi flag, and subclasses receive it by
 * overriding wifiStateChange.
 */
package com.solreren.funcontrol.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solreren.funcontrol.R;
import com.solreren.net.NetWorkMonitorManager;
import com.solreren.net.NetWorkState;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetWorkMonitorManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        NetWorkMonitorManager.getInstance().unregister(this);
        super.onDestroy();
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }

    public void setTitleBarViewTitle(int resId) {
        setTitleBarViewTitle(getString(resId));
    }

    // 标题栏：设置标题，返回按钮交给页面的点击处理，页面没有时直接关闭
    public void setTitleBarViewTitle(String title) {
        TextView tvTitle = findViewById(R.id.tv_Title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        // A screen that implements OnClickListener gets the back clicks in its own onClick and
        // must close itself there; any other screen gets a listener that calls finish.
        View.OnClickListener backListener = this instanceof View.OnClickListener ? (View.OnClickListener) this : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Both back ids are tried, and a layout that lacks one simply skips it.
        for (int id : new int[]{R.id.back_layout, R.id.back_layout_icon}) {
            View back = findViewById(id);
            if (back != null) {
                back.setOnClickListener(backListener);
            }
        }
    }

    public void onNetWorkStateChange(NetWorkState netWorkState) {
        // Only WIFI counts as connected; every other state passes false.
        wifiStateChange(netWorkState == NetWorkState.WIFI);
    }

    public void wifiStateChange(boolean isConnected) {
    }
}
