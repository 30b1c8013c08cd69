/*
 * Shows a help screen with the current Wi-Fi name from JGManager below a toolbar pushed down past
 * the status bar, plus a back control that closes the screen.
 */
package com.solreren.funcontrol.activity.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

public class HelperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();

        ImageView iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);

        LinearLayout back_layout = findViewById(R.id.back_layout_icon);
        back_layout.setOnClickListener((v) -> {
            finish();
        });

        // The toolbar's top margin becomes the dp_15 dimension plus the status bar height, for
        // example 45 px + 72 px = 117 px, so it clears the status bar area that ImmersionBar draws
        // over. Any exception from the lookup or the cast is only logged, and the layout's default
        // margin stays.
        try {
            final ViewGroup toolbar = ((ViewGroup) findViewById(R.id.tb_Toolbar_icon));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            Resources res = getResources();
            int defaultMargin = res.getDimensionPixelSize(R.dimen.dp_15);
            int top = JGManager.getInstance().getStatusBarHeight();
            lp.setMargins(0, defaultMargin + top, 0, 0);
            toolbar.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is read once at creation and is not refreshed while the screen stays open.
        TextView wifiName = findViewById(R.id.wifi_name);
        wifiName.setText(JGManager.getInstance().getWifiName());
    }


}
