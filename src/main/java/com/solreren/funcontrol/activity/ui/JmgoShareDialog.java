/*
 * Bottom-sheet dialog offering three share targets and a cancel button for a template. The caller
 * sets the image, template id, title and source through passShareData before showing it; without
 * that call the handlers use "" and 0. The first two targets check the network, pass curImg to
 * sendImgWx with mode 1 or 2, log an event with the template id, action and source, and dismiss.
 * The third also needs a stored token: with none it opens LoginActivity and leaves the dialog
 * open, and with one it opens a web page for the template in WebJumpActivity.
 */
package com.solreren.funcontrol.activity.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.uicommon.utils.IntentUtils;

public class JmgoShareDialog extends Dialog implements View.OnClickListener {

    private String curImg = "";
    private int curId;
    private String curTitle = "";
    private String sourceFrom = "";

    public JmgoShareDialog(@NonNull Context context) {
        // DialogTheme styles the window; the gravity and layout calls then pin the dialog full
        // width to the screen bottom.
        super(context, R.style.DialogTheme);
        View contentView = View.inflate(context, R.layout.dialog_share, null);
        setContentView(contentView);
        getWindow().setGravity(Gravity.BOTTOM);//设置从底部出现
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//设置宽度为全屏
        findViewById(R.id.wxfirend).setOnClickListener(this);
        findViewById(R.id.wxcir).setOnClickListener(this);
        findViewById(R.id.jmgoweb).setOnClickListener(this);
        findViewById(R.id.cancel_share).setOnClickListener(this);
    }

    /**
     * Only an exact "" title is replaced by the default text; a null title stays null.
     */
    public void passShareData(String img, int id, String title, String source) {
        this.curImg = img;
        this.curId = id;
        this.curTitle = title;
        this.sourceFrom = source;
        if ("".equals(this.curTitle)) {
            this.curTitle = "分享了一个模版";
        }

    }

    private void openWeb() {
        // With curId 42 the extra is HOST_OPEN_TEMPLATE followed by
        // "type=3&categoryId=0&categoryIndex=0&templateId=42"; WebJumpActivity receives it under
        // the h5_type key.
        String typeData = JGNetAddress.HOST_OPEN_TEMPLATE + "type=" + 3 + "&categoryId=0&categoryIndex=0" + "&templateId=" + curId;
        Bundle bundle = new Bundle();
        bundle.putString("h5_type", typeData);
        IntentUtils.getInstence().intent(WebJumpActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wxfirend:
                // toastNetIsConnect(true) returning false ends the click with the dialog still
                // open.
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                // Mode 1 goes with the share_friends event and mode 2 with share_circle.
                JGInforTips.getInstance().sendImgWx(getContext(), 1, curImg);

                JGEventManager.getInstance().setSendUserEvent1042Template(curId + "","share_friends", sourceFrom);

                dismiss();
                break;
            case R.id.wxcir:
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                JGInforTips.getInstance().sendImgWx(getContext(), 2, curImg);

                JGEventManager.getInstance().setSendUserEvent1042Template(curId + "","share_circle", sourceFrom);

                dismiss();
                break;
            case R.id.jmgoweb:
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                String token = (String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, "");
                // Without a token the login screen opens and the dialog stays up, so no event is
                // logged and nothing is shared.
                if ("".equals(token)) {
                    IntentUtils.getInstence().intent(LoginActivity.class);
                    return;
                }
                openWeb();

                JGEventManager.getInstance().setSendUserEvent1042Template(curId + "","share_blog", sourceFrom);

                dismiss();
                break;
            case R.id.cancel_share:
                dismiss();
                break;
        }
    }
}
