/*
 * Handles WeChat SDK callbacks for two flows, chosen by the "type" intent extra. For "Login" or
 * "bind" it sends an authorization request. When the reply arrives it stores the returned code and
 * posts an event carrying the type. Any other type marks the activity as a share callback and
 * finishes it at once. onCreate and onNewIntent pass the incoming intent to IWXAPI.handleIntent,
 * which calls back onReq for messages from WeChat or onResp for results of this app's requests.
 * The fields type and bShare are set in onCreate and read in onResp.
 */
package com.solreren.funcontrol.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.solreren.base.ToastUtils;
import com.solreren.config.GsonUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ui.ProxyActivity;
import com.solreren.funcontrol.activity.webJump.WebJumpActivity;
import com.solreren.uicommon.utils.IntentUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private String type = "";
    private boolean bShare = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent; the equals calls below put the literal first, so
        // null is treated as a share callback.
        type = getIntent().getStringExtra("type");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        try {
            Intent intent = WXEntryActivity.this.getIntent();
            // Runs before bShare is assigned below, so any callback delivered during this call
            // still sees bShare as false.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every type other than "Login" or "bind", including null, counts as a share.
        if (!("Login".equals(type) || "bind".equals(type))) {
            bShare = true;
            WXEntryActivity.this.finish();
        } else {
            bShare = false;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Appending the current time gives each request its own state, for example
            // "wechat_sdk_app_" followed by the millisecond count.
            req.state = "wechat_sdk_app_" + System.currentTimeMillis();
            api.sendReq(req);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp respMsg) {
        // Holds a string resource id, resolved to text only when the toast is shown.
        int resultString;
        switch (respMsg.errCode) {
            // finish() only schedules the close, so execution continues below; for "bind" the auth
            // code is still stored and posted. A "Login" success stays open until the auth branch
            // finishes it.
            case BaseResp.ErrCode.ERR_OK:
                resultString = R.string.errcode_success;
                if (bShare) {
                    finish();
                }
                if ("bind".equals(type)) {
                    finish();
                }
                break;
            // Each failure code picks its own message and closes the activity.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultString = R.string.errcode_cancel;
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultString = R.string.errcode_deny;
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                resultString = R.string.errcode_unsupported;
                finish();
                break;
            default:
                resultString = R.string.errcode_unknown;
                finish();
                break;
        }

        // Share results end here without a toast.
        if (bShare) return;

        if (!bShare) {
            // 登陆 分享 发图等消息结果
            ToastUtils.showShort(getResources().getString(resultString));
        }

        // Only auth responses carry a code. It is saved under WXAUTHCODE before the event is
        // posted, so a handler of MSG_WXCODE_GET can already read it.
        if (respMsg.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 获取code
            SendAuth.Resp resp = (SendAuth.Resp) respMsg;
            String s = resp.code;
            SPUtils.put(JGStringConfig.WXAUTHCODE, resp.code);
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_WXCODE_GET, type));
            finish();
            return;
        }
    }

    /**
     * 转义url中未编码的%和+后再解码
     */
    public static String replacer(String strUrl) {
        try {
            // Example: "a%zz+b" becomes "a%25zz%2Bb", which decodes back to "a%zz+b" instead of
            // failing on "%zz" or turning "+" into a space. A valid escape such as "%20" still
            // decodes to a space.
            strUrl = strUrl.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            strUrl = strUrl.replaceAll("\\+", "%2B");
            strUrl = URLDecoder.decode(strUrl, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUrl;

    }

    private void goToGetMsg() {
    }

    /**解析微信消息内容*/
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        // Example: a url of "" opens ProxyActivity, non-JSON content also opens ProxyActivity, and
        // JSON without a url opens nothing.
        try {
            if (showReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && showReq instanceof ShowMessageFromWX.Req) {
                String  wxContent = "";
                String json = "";
                WXMediaMessage wxMsg = showReq.message;
                String messageExt = wxMsg.messageExt;
                if (!"".equals(messageExt)) {
                    byte[] bytes = Base64.decode(messageExt, Base64.NO_WRAP);
                    // Uses the platform default charset, which is UTF-8 on Android.
                    json = new String(bytes);
                    json = replacer(json);
                }

                if(GsonUtils.isJson(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    // isNull is true both for a missing key and for a JSON null, and either way no
                    // screen is opened.
                    if(!jsonObject.isNull("url")){
                        wxContent = jsonObject.getString("url");
                        if("".equals(wxContent)) {
                            IntentUtils.getInstence().intent(ProxyActivity.class);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putString("h5_type", wxContent);
                            IntentUtils.getInstence().intent(WebJumpActivity.class, bundle);
                        }
                    }
                }else {
                    IntentUtils.getInstence().intent(ProxyActivity.class);
                }
            }else {
                WXMediaMessage wxMediaMessage  = showReq.message;
                WXAppExtendObject extendObject = (WXAppExtendObject) wxMediaMessage.mediaObject;
                String content = wxMediaMessage.description; //微信中显示
                String ext     = extendObject.extInfo; // 数据内容
                String filePath = extendObject.filePath; // 文件路径
                String title = wxMediaMessage.title; //标题
                byte[] bytes = wxMediaMessage.thumbData; //缩略图
            }
        } catch (Exception e) {
            // Decoding and parsing errors are printed and the message is dropped.
            e.printStackTrace();
        }
    }

}
