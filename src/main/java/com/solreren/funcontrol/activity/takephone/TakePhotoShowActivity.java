/*
 * Shows a captured photo and drives its keystone correction, either locally or by handing the
 * image to a connected device. The submit button posts MSG_DELAY and then correctImg. In local
 * mode the photo's pixels go to DewarpingJNI.process, and a zero status sends the correction
 * values to devices. In command mode the photo is held as a prebuilt Base64 JSON command; the
 * handler sends it and arms a 15 s timeout, and onJGKongEventGet handles the device's reply,
 * resending once on code -2. Every outcome ends as MSG_SUC or MSG_ERROR on the main-looper
 * handler, which toggles the success and error panels and reports timing events.
 */
package com.solreren.funcontrol.activity.takephone;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.DewarpingJNI;
import com.solreren.base.JGTextBoldView;
import com.solreren.base.ToastUtils;
import com.solreren.config.JGStringConfig;
import com.solreren.config.ThreadUtils;
import com.solreren.config.debug.JGDebugManager;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.CallbackContext;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.devicecontrol.devicemanager.PluginBridging;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.activity.me.FruitCircleOtherH5Activity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe：拍照处理后展示界面
 */
public class TakePhotoShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler message codes; each one is handled in handleMessage and removed again in onDestroy.
     */
    private final static int MSG_SUC = 1;
    private final static int MSG_ERROR = 2;
    /**
     * Milliseconds the compare button must be held before the pre-correction image is shown.
     */
    private final static int PRESS_TIME = 1000;
    private final static int MSG_DELAY = 3;
    private final static int MSG_WAIT_TYPE = 19;
    /**
     * The device-reply timeout: 15 * 1000 = 15000 ms after each command-mode send.
     */
    private final static int MSG_WAIT_TYPE_TIME = 15*1000;
    private static final int MSG_WAIT_SEND = 20;
    /**
     * Delay in ms before a queued command-mode send actually runs on the handler.
     */
    private static final int MSG_WAIT_SEND_TIME = 1;
    private static final int MSG_WAIT_ERROR = -29999999;//服务端超时

    /**
     * Values for showStatus, which both the back button and the help-event report branch on.
     */
    private static final int PHOTO_STATUS = 0;
    private static final int PHOTO_SUC = 1;
    private static final int PHOTO_FAIL = 2;
    private static final int PHOTO_ING = 3;
    /**
     * Caps sendCount, so one correction attempt sends the image at most twice: the first send plus
     * one resend on code -2.
     */
    private static final int MAX_COUNT_SEND = 2;//最多请求两次
    private static final int ERROR_PATTERN_TOO_SMALL = 1;//图案过小
    private static final int ERROR_PATTERN_LIGHT_UNEVEN = 2;//光线不均
    private static final int ERROR_SHOT_ANGLE_TOO_LARGE = 3;//拍摄角度过大
    /**
     * Panel containers; setloding, setSucce and error each set all of them, so exactly one of the
     * send, success or error groups is visible.
     */
    private LinearLayout  send_layout, title_layout, succe_layout, error_layout;
    private ImageView title_img;
    private TextView title_desc, desc;
    /**
     * When true, correctImg skips processing and goes straight to MSG_SUC, and the compare touch
     * sends nothing.
     */
    private boolean bDebugSucceed = false;
    /**
     * Tracks which panel is showing; onClick reads it to decide how back behaves and which help
     * event to report.
     */
    private int showStatus = PHOTO_STATUS;
    private ImageView photo_texture_view;
    private ImageView iv_help;//帮助按钮
    private LinearLayout ll_correcting;//正在矫正中
    private LinearLayout ll_correcting_erro;//矫正失败
    private LinearLayout ll_correcting_success;//矫正成功
    private TextView tv_correcting_erro_help;//校正失败帮助点击
    //对比
    private TextView tv_contrast;
    private static final int MSG_PRESS_TIME_TYPE = 18;
    /**
     * Set on the first move or down event of a compare touch, so the 1 s long-press message is
     * scheduled only once per touch.
     */
    private boolean bTouchOnceInit = false;
    /**
     * Set by setTouchReset once the long press has fired; on release it decides whether the
     * corrected image must be restored.
     */
    private boolean bRealTouch = false;

    /**
     * Category chosen by getErrorStatus and read by error(): one of the three pattern errors,
     * ERROR_DEFAULT, IMG_NEED_AGAIN or MSG_WAIT_ERROR.
     */
    private int errorType = ERROR_DEFAULT;
    private static final int ERROR_DEFAULT = 0;
    /**
     * Last raw status from the algorithm or device, starting at -1; error() appends it to the
     * default message in local mode.
     */
    private int statusErrorCode = -1;
    /**
     * Device reply code that asks for the image to be recomputed; it doubles as the errorType
     * meaning that the resend limit was reached.
     */
    private int IMG_NEED_AGAIN = -2;
    /**
     * Number of command-mode sends in the current attempt; reset to 0 only on a successful reply.
     */
    private int sendCount = 0;
    /**
     * Byte length of the last JPEG encoding, used only in debug messages.
     */
    private int TEXT_NUM = 0;

    /**
     * Start time of correctImg; every branch subtracts it to fill algorithmTime for the 1035
     * performance event.
     */
    private long algorithmOldTime;
    private int algorithmTime;
    /**
     * Milliseconds from the submit click (clickNextTime) to the success or error panel.
     */
    private int confrimTime;
    private long clickNextTime;
    /**
     * The correction string built on local success; the compare release resends it to restore the
     * corrected image.
     */
    private StringBuilder sendString;
    /**
     * Selects the real photo over the bundled asset image when building dewarpingStr.
     */
    private boolean isRealDewarping = true;//使用真实的校正图片
    /**
     * Ensures the debug gallery copy is written at most once per screen.
     */
    private boolean bWrite = false;
    /**
     * Prebuilt JSON image command sent on each MSG_WAIT_SEND; it stays empty if building it
     * throws.
     */
    private String dewarpingStr = "";

    private JGTextBoldView confirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_phone_show);
        // The registration check guards against registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0f).init();
        LinearLayout back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        ImageView iv_BackArrowBlack = findViewById(R.id.iv_BackArrow);
        iv_BackArrowBlack.setImageResource(R.mipmap.arrow_left_black);
        //set up toolbar
        try {
            // Pushes the toolbar below the status bar by that height plus 15 dp; failures are only
            // logged, so the screen still opens.
            final ViewGroup toolView = findViewById(R.id.tb_Toolbar_photo);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) toolView.getLayoutParams();
            //状态栏的高度
            int statusBarHeight = JGManager.getInstance().getStatusBarHeight();
            int mBottom = getResources().getDimensionPixelSize(R.dimen.dp_15);
            mLayoutParams.setMargins(0, mBottom + statusBarHeight, 0, 0);
            toolView.setLayoutParams(mLayoutParams);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        TextView tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(R.string.intelligent_flat_screen);
        tv_Title.setTextColor(getResources().getColor(R.color.color212121));

        photo_texture_view = findViewById(R.id.photo_texture_view_img);
        // Preview width is the screen width less 60 dp, matching the two 30 dp side margins set
        // below.
        int width = getWindowManager().getDefaultDisplay().getWidth()
                - getResources().getDimensionPixelSize(R.dimen.dp_60);
        // Integer division keeps a 16:9 box; for example, a width of 1020 gives 1020 / 16 = 63,
        // and 63 * 9 = 567 px high.
        int height = width / 16 * 9;
        // -1 is MATCH_PARENT for the width; the side margins then narrow the view to the computed
        // width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, height);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_72);
        int marginSide = getResources().getDimensionPixelSize(R.dimen.dp_30);
        layoutParams.setMargins(marginSide, marginTop, marginSide, 0);
        photo_texture_view.setLayoutParams(layoutParams);

        // The photo is read from the shared JGManager bitmap, which the capture screen is expected
        // to have set; if it is null, the preview stays empty.
        Bitmap bitmap = JGManager.getInstance().getBitMap();
        if (bitmap != null) {
            photo_texture_view.setImageBitmap(bitmap);
        }
        title_img = findViewById(R.id.title_img);
        send_layout = findViewById(R.id.send_layout);
        send_layout.setVisibility(View.VISIBLE);
        title_layout = findViewById(R.id.title_layout);
        title_layout.setVisibility(View.GONE);
        title_desc = findViewById(R.id.title_desc);
        desc = findViewById(R.id.desc);
        desc.setText(R.string.take_clear);
        succe_layout = findViewById(R.id.succe_layout);
        succe_layout.setVisibility(View.GONE);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        ll_correcting = findViewById(R.id.ll_correcting);
        ll_correcting_erro = findViewById(R.id.ll_correcting_erro);
        ll_correcting_success = findViewById(R.id.ll_correcting_success);
        tv_correcting_erro_help = findViewById(R.id.tv_correcting_erro_help);
        // The span ranges index into the help string resource. The text must be at least 22
        // characters, or setSpan throws; characters 9–13 open the help page and 18–22 open
        // customer service.
        SpannableStringBuilder ssStr = new SpannableStringBuilder();
        ssStr.append(tv_correcting_erro_help.getText());
        //添加点击事件
        ssStr.setSpan(new TextClick2(), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssStr.setSpan(new TextClick(), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the clickable spans reach their onClick.
        tv_correcting_erro_help.setMovementMethod(LinkMovementMethod.getInstance());
        tv_correcting_erro_help.setText(ssStr);

        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        TextView send_retake = findViewById(R.id.send_retake);
        send_retake.setOnClickListener(this);
        TextView send_commit = findViewById(R.id.send_commit);
        send_commit.setOnClickListener(this);
        TextView succed_reset = findViewById(R.id.succed_reset);
        succed_reset.setOnClickListener(this);
        TextView error_retake = findViewById(R.id.error_retake);
        error_retake.setOnClickListener(this);
        TextView error_cancel = findViewById(R.id.error_cancel);
        error_cancel.setOnClickListener(this);

        iv_help = findViewById(R.id.iv_help);
        iv_help.setOnClickListener(this);
        //对比
        tv_contrast = findViewById(R.id.tv_contrast);


        // Press and hold compares the result: after 1 s the device shows the uncorrected image,
        // and releasing restores the corrected one.
        tv_contrast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release or cancel, the pending long-press message is dropped; a touch shorter
                // than PRESS_TIME therefore sends nothing.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tv_contrast.setSelected(false);
                    handler.removeMessages(MSG_PRESS_TIME_TYPE);
                    if (!bRealTouch) {
                        if (bTouchOnceInit) {
                            bTouchOnceInit = false;
                        }
                        return true;
                    }
                    if (bTouchOnceInit) {
                        bTouchOnceInit = false;
                    }
                    bRealTouch = false;
                    //不重复，正常处理
                    CallbackContext callbackContext = new CallbackContext("correctImg");
                    // Restores the correction: in command mode it asks for the new result, and in
                    // local mode it resends the correction string built by correctImg.
                    if(!bDebugSucceed){
                        if(JGArwenManager.getInstance().isDewarpingCmd()) {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_CONTRAST);
                                params.put("param", JGStringConfig.MSG_TYPE_DEWARPINGCMD_RESULT_NEW);
                                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, params.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
                            }catch (Exception localException) {
                                localException.printStackTrace();
                            }
                        }else{

                            PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, sendString.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CORRECT);
                        }
                    }

                } else {
                    // Every non-release event reaches this branch, but the flag ensures only the
                    // first one schedules the long press.
                    if (!bTouchOnceInit) {
                        bTouchOnceInit = true;
                        handler.removeMessages(MSG_PRESS_TIME_TYPE);
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_PRESS_TIME_TYPE), PRESS_TIME);
                    }
                    tv_contrast.setSelected(true);
                }
                return true;
            }
        });
        // Command mode builds its payload up front, so each send and resend can reuse the same
        // string.
        if(JGArwenManager.getInstance().isDewarpingCmd()) {
           setDewarpingStr();
        }
    }

    /**
     * Encodes the image as JPEG Base64 and wraps it in a JSON command with "cmd" and "param" keys,
     * storing the result in dewarpingStr.
     */
    private void setDewarpingStr(){
        try {
            JSONObject JSONParams = new JSONObject();
            JSONParams.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_IMAGE);
            String imageStr;
            Bitmap bitmap_dewarping;
            if (isRealDewarping) {
                bitmap_dewarping = JGManager.getInstance().getBitMap();
                imageStr = bitmapToBase64(bitmap_dewarping);
            } else {
                bitmap_dewarping = getImageFromAssetsFile(getBaseContext(), "dwtest.jpg");
                imageStr = bitmapToBase64(bitmap_dewarping);
            }
            // Debug only: with the bundled sample, the "param" of the sample JSON asset is decoded
            // and saved to the gallery.
            if (JGDebugManager.getInstance().isAppDebug()) {
                if (isRealDewarping) {
                    setMsg("真实图片字节=" + TEXT_NUM + ",Base64字节=" + imageStr.length());
                } else {
                    //读取测试用的json（包括cmd和param），将param转换成图片进行存储
                    String fileName = "debug_sample.json";
                    String dwtest = getJson(fileName);
                    JSONObject debugJSONObject = new JSONObject(dwtest);
                    String params = debugJSONObject.getString("param");
                    base64ToImg(params);
                    setMsg("真实图片字节=" + TEXT_NUM + ",Base64字节=" + params.length());
                }
            }
            JSONParams.put("param", imageStr);
            dewarpingStr = JSONParams.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the compare button has been held for PRESS_TIME: it marks the touch as real, shows
     * the uncorrected image, vibrates for 500 ms and reports a compare event.
     */
    private void setTouchReset(){
        bRealTouch = true;
        // Command mode asks the device for the old result; local mode resets the correction
        // through JGKongGlobal.
        if (JGArwenManager.getInstance().isDewarpingCmd()) {
            try {
                JSONObject localJSONObject = new JSONObject();
                localJSONObject.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_CONTRAST);
                localJSONObject.put("param", JGStringConfig.MSG_TYPE_DEWARPINGCMD_RESULT_OLD);
                PluginBridging.getInstance().sendDewarpingToDevice(null, localJSONObject.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CMD);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        } else {
            JGKongGlobal.resetImgCorrect();
        }
        Vibrator localVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        localVibrator.vibrate(500L);
        JGEventManager.getInstance().setSendUserEvent1045("compare", "success");
    }

    /**
     * Runs on the main looper, so every message branch may touch views directly, even when it was
     * posted from the correction thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Success: clears the compare flags, shows the success panel and reports event 1035
            // with result 1 and both timings.
            if (msg.what == MSG_SUC) {
                bTouchOnceInit = false;
                bRealTouch = false;
                setSucce();
                //发送成功的时候发送性能命令 1
                JGEventManager.getInstance().setSendUserEvent1035(1, algorithmTime, confrimTime);
            } else if (msg.what == MSG_ERROR) {
                // error() reads the errorType that jumpToErrorActivity set before posting this
                // message. algorithmTime is raised to at least 1, and the resend-limit and timeout
                // codes are not reported.
                error();
                if(algorithmTime==0){
                    algorithmTime=1;
                }
                //不等于服务端超时
                if(statusErrorCode!=IMG_NEED_AGAIN&&statusErrorCode!=MSG_WAIT_ERROR){
                    JGEventManager.getInstance().setSendUserEvent1035(statusErrorCode, algorithmTime, confrimTime);
                }

            } else if (msg.what == MSG_DELAY) {
                correctImg();
            } else if (msg.what == MSG_PRESS_TIME_TYPE) {
                setTouchReset();
            } else if (msg.what == MSG_WAIT_TYPE) {
                // Timeout: no reply came within MSG_WAIT_TYPE_TIME of the last send, so the
                // failure is shown as the server-timeout error.
                statusErrorCode=MSG_WAIT_ERROR;
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToErrorActivity(MSG_WAIT_ERROR);
                    }
                });
                 } else if (msg.what == MSG_WAIT_SEND) {
                 // Sends the prebuilt image command and records how long it took to get here since
                 // algorithmOldTime.
                 try {
                 PluginBridging.getInstance().sendDewarpingToDevice(null, dewarpingStr, JGStringConfig.MSG_TYPE_DEWARPING_CMD);
                 algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                 // Arms the timeout; a reply in onJGKongEventGet, a new send or onDestroy removes
                 // it.
                 handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_TYPE), MSG_WAIT_TYPE_TIME);//超时检测
                 } catch (Exception localException) {
                 localException.printStackTrace();
                 }
            }
        }
    };

    /**
     * Button dispatch; the back, retake, cancel and confirm paths all finish this screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            // After a successful correction, back broadcasts MSG_FINISH so the related screens
            // close as well; otherwise the capture screen reopens with "back".
            if (showStatus == PHOTO_SUC) {
                // 重矫正成功需要完全退出
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
                finish();
            } else {
                finish();
                openTakePhotoAct("back");
            }
        } else if (v.getId() == R.id.send_retake) {//重拍
            againTake();
        } else if (v.getId() == R.id.send_commit) {
            // clickNextTime marks the start for confrimTime, which setSucce or error computes.
            clickNextTime = System.currentTimeMillis();
            showStatus = PHOTO_ING;
            setloding();
            // Posting instead of calling directly lets the loading views apply before correctImg
            // starts the work.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_DELAY), 1);
        } else if (v.getId() == R.id.succed_reset) {
            // Reset discards the new correction and tells the device to keep the old one
            // (NEED_NOT).
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            JGKongGlobal.resetImgCorrect();
            //重置之后就需要用旧的校正了
            JGKongGlobal.exitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED_NOT);
            JGEventManager.getInstance().setSendUserEvent1045("reset", "success");
            finish();
        } else if (v.getId() == R.id.error_retake) {//重新开始校正就是重拍
            againTake();
        } else if (v.getId() == R.id.error_cancel) {
            // Cancelling after a failure also exits with NEED_NOT, so no new correction is kept.
            JGKongGlobal.exitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED_NOT);
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            finish();
        } else if (v.getId() == R.id.confirm) {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            // Confirm exits with NEED, which keeps the new correction.
            JGKongGlobal.exitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED);
            finish();
        } else if (v.getId() == R.id.iv_help) {//跳转帮助界面
            IntentUtils.getInstence().intent(TakePhotoHelpActivity.class);
            // The help event is tagged with the current panel; no event is sent for any status
            // outside these four.
            switch (showStatus) {//事件上报
                case PHOTO_STATUS://拍照界面帮助
                    JGEventManager.getInstance().setSendUserEvent1045("help", "photo");
                    break;
                case PHOTO_ING://校正中帮助
                    JGEventManager.getInstance().setSendUserEvent1045("help", "dewarping");
                    break;
                case PHOTO_FAIL://矫正失败帮助界面
                    JGEventManager.getInstance().setSendUserEvent1045("help", "fail");
                    break;
                case PHOTO_SUC://矫正成功帮助界面
                    JGEventManager.getInstance().setSendUserEvent1045("help", "success");
                    break;
            }
        }
    }


    /**
     * Reopens the capture screen with "remake" and closes this one.
     */
    private void againTake() {
        openTakePhotoAct("remake");
        finish();
    }

    /**
     * Returns the bitmap as JPEG at quality 85, Base64 encoded without line breaks, or "" for a
     * null bitmap or an IOException. The output length is 4 * ceil(bytes / 3); for example, 300000
     * bytes give 400000 characters.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP keeps the string on one line, so it fits as a single JSON value.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                // In debug builds only, the first encoding on this screen saves a decoded copy to
                // the gallery, and it does so on the UI thread.
                if (!bWrite && JGDebugManager.getInstance().isAppDebug()) {
                    bWrite = true;
                    final String resultFinal = result;
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            base64ToImg(resultFinal);
                        }
                    }, 1);
                }
                // These decodings only feed the length figures in the debug message below.
                String resFinal = new String(bitmapBytes, "UTF-8");
                String res2 = new String(bitmapBytes);
                TEXT_NUM = bitmapBytes.length;
                JGDebugManager.getInstance().debugFlutterMsg("debugimg_len=" + bitmapBytes.length + ",base64_len=" + result.length() + ",UTF8=" + resFinal.length() + ",res2=" + res2.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Decodes a NO_WRAP Base64 string and saves the bytes to the gallery; any failure is only
     * logged.
     */
    private void base64ToImg(String param) {
        try {
            byte[] decode = Base64.decode(param, Base64.NO_WRAP);
            JGInforTips.getInstance().saveImageToGallery(getBaseContext(), decode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //测试使用
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // Returns null if the asset cannot be opened or decoded.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Reads a text asset and joins its lines without separators. An IOException leaves whatever
     * was read so far, possibly "".
     */
    public String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Gzips the string's bytes in the platform charset and maps them to characters through
     * ISO-8859-1, one character per byte, so uncompressZip can recover the exact bytes; null or
     * empty input is returned unchanged.
     */
    public String compressZip(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
            // ISO-8859-1 maps all 256 byte values one to one, which is why this charset is used in
            // both directions.
            str = out.toString("ISO-8859-1");
        }
        return str;
    }


    /**
     * Reverses compressZip: it turns the characters back into bytes through ISO-8859-1, gunzips
     * them in 256-byte reads, and decodes the result in the platform charset.
     */
    public static String uncompressZip(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
            str = out.toString();
        }
        return str;
    }

    //跳转到报错页面（统一报错的跳转页面）
    private void jumpToErrorActivity(int status) {
        // Despite the name, no activity starts: the code is mapped to errorType and MSG_ERROR
        // shows the error panel on this screen.
        getErrorStatus(status);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ERROR), 1);
    }

    //对错误码进行统一
    private void getErrorStatus(int statusCode) {
        // Maps raw codes to a panel: -4103, -4102 and -4101 get their own messages, any other code
        // falls back to the default, and the timeout and resend-limit codes are kept as they are.
        errorType = ERROR_DEFAULT;
        if (statusCode != MSG_WAIT_ERROR && statusCode != IMG_NEED_AGAIN) {
            switch (statusCode) {//错误返回值是负的
                case -4103://拍摄角度过大
                    errorType = ERROR_SHOT_ANGLE_TOO_LARGE;
                    break;
                case -4102://光线不均
                    errorType = ERROR_PATTERN_LIGHT_UNEVEN;
                    break;
                case -4101://图案过小
                    errorType = ERROR_PATTERN_TOO_SMALL;
                    break;
                default:
                    break;
            }
        } else {//服务端超时或超过最大发送次数
            errorType = statusCode;
        }
    }

    /**
     * Runs on the main thread through MSG_DELAY and moves the image work to a new thread; each
     * outcome returns as MSG_SUC, or as jumpToErrorActivity run on the UI thread.
     */
    private void correctImg() {
        try {
            algorithmOldTime = System.currentTimeMillis();
            Bitmap bitmap_rotating = JGManager.getInstance().getBitMap();
            if (bitmap_rotating == null) {
                ToastUtils.showShort(getString(R.string.need_photo));
                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                return;
            }
            // Debug shortcut: reports success without processing or sending anything.
            if (bDebugSucceed) {
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SUC), 1);
                return;
            }
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        String curLibVer = DewarpingJNI.getVersion();
                        JGDebugManager.getInstance().debugDewarPingMsg("curLibVer=" + curLibVer);
                        // The bitmap is read again inside the thread, and a null result there
                        // gives the same toast.
                        Bitmap bitmap_rotating = JGManager.getInstance().getBitMap();
                        if (bitmap_rotating == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(getString(R.string.need_photo));
                                }
                            });

                            algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                            return;
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inScaled = false;
                        int width = bitmap_rotating.getWidth();
                        int height = bitmap_rotating.getHeight();
                        // Copies the ARGB pixels row by row, width * height ints, which is the
                        // input process expects.
                        int pixs[] = new int[width * height];
                        //获取原始像素
                        bitmap_rotating.getPixels(pixs, 0, width, 0, 0, width, height);
                        final CallbackContext callbackContext = new CallbackContext("correctImg");
                        int DewarpingType = JGArwenManager.getInstance().getDewarpingType();
                        //需要自己进行发送
                        if(JGArwenManager.getInstance().isDewarpingCmd()){
                            // Command mode skips local processing; dewarpingImgSend queues the
                            // send on the handler, and the result arrives later as an event.
                            dewarpingImgSend();
                        }else{//主动矫正
                            // The returned array holds a status in element 0 and the correction
                            // values after it.
                            int[] pics = DewarpingJNI.process(pixs, width, height, DewarpingType);
                            if (pics == null || pics.length < 0) {
                                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpToErrorActivity(ERROR_DEFAULT);//当默认错误处理
                                    }
                                });
                                return;
                            }
                            // Kept in the field so the error branch and the default error message
                            // can show it.
                            statusErrorCode = pics[0];
                            JGDebugManager.getInstance().isDewarpingDebug();
                            if (statusErrorCode == 0) {
                                //发送矫正数据给各个设备
                                sendString = new StringBuilder();
                                // Example: pics {0, 12, 34, 56} becomes the fixed prefix followed
                                // by "12,34,56".
                                sendString.append("JMGO_IMAGE_CORRECTION:");
                                for (int i = 1; i < pics.length; i++) {
                                    if (i != 1) {
                                        sendString.append(",");
                                    }
                                    sendString.append(pics[i]);
                                }
                                PluginBridging.getInstance().sendDewarpingToDevice(callbackContext, sendString.toString(), JGStringConfig.MSG_TYPE_DEWARPING_CORRECT);
                                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                                // Local success is declared as soon as the values are sent; the
                                // device gives no reply on this path.
                                handler.sendMessageDelayed(handler.obtainMessage(MSG_SUC), 1);
                            } else {
                                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //通过类型获取当前的数据
                                        jumpToErrorActivity(statusErrorCode);
                                    }
                                });
                            }
                        }
                    } catch (Exception fail) {
                        fail.printStackTrace();
                        // Any exception in processing or sending ends as the default error.
                        algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jumpToErrorActivity(ERROR_DEFAULT);
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the success panel and hides the photo; confrimTime is measured from the submit click.
     */
    private void setSucce() {
        showStatus = PHOTO_SUC;
        ll_correcting.setVisibility(View.GONE);
        ll_correcting_erro.setVisibility(View.GONE);
        ll_correcting_success.setVisibility(View.VISIBLE);

        title_layout.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.VISIBLE);
        photo_texture_view.setVisibility(View.GONE);
        confrimTime = (int) (System.currentTimeMillis() - clickNextTime);
    }

    /**
     * Shows the correcting panel while the photo stays visible; the wording differs between
     * command mode and local mode.
     */
    private void setloding() {
        ll_correcting.setVisibility(View.VISIBLE);
        ll_correcting_erro.setVisibility(View.GONE);
        ll_correcting_success.setVisibility(View.GONE);
        title_layout.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);
        if (JGArwenManager.getInstance().isDewarpingCmd()) {
            desc.setText(R.string.dewarping_high);
        } else {
            desc.setText(R.string.take_wait);
        }
        title_img.setVisibility(View.GONE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.GONE);
        photo_texture_view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the error panel from errorType, so getErrorStatus must run first. The views are
     * looked up on each call, and most are null-checked before use.
     */
    private void error() {
        showStatus = PHOTO_FAIL;
        ll_correcting.setVisibility(View.GONE);
        ll_correcting_erro.setVisibility(View.VISIBLE);
        ll_correcting_success.setVisibility(View.GONE);
        TextView warping_text = findViewById(R.id.warping_text);
        ImageView img_show = findViewById(R.id.img_show);
        TextView error_code = findViewById(R.id.error_code);//默认显示的，其他的不显示错误码
        TextView title_warping = findViewById(R.id.title_warping);//标题Warring
        TextView center_waring = findViewById(R.id.center_waring);//中间状态提示
        center_waring.setVisibility(View.GONE);
        // Default error: the local mode message ends with the raw code, for example "(-1)" when no
        // status has been received yet.
        if (errorType == ERROR_DEFAULT) {//显示默认
            findViewById(R.id.error_show).setVisibility(View.GONE);
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE);
            if (error_code != null) {
                String errorStr = getResources().getString(R.string.error_pattern_error);
                if (!JGArwenManager.getInstance().isDewarpingCmd()) {
                    errorStr = errorStr + "(" + statusErrorCode + ")";
                }
                error_code.setVisibility(View.VISIBLE);
                error_code.setText(errorStr);
            }
            findViewById(R.id.make_sure).setVisibility(View.VISIBLE);
            findViewById(R.id.make_sure_desc).setVisibility(View.VISIBLE);
            title_warping.setText(R.string.please_take_another_picture);
        } else if (errorType == ERROR_PATTERN_TOO_SMALL) {//图案过小
            findViewById(R.id.error_show).setVisibility(View.VISIBLE);
            findViewById(R.id.default_error_layout).setVisibility(View.GONE);
            if (img_show != null && img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.small_img);
            }
            if (warping_text != null) {
                warping_text.setText(getString(R.string.error_pattern_too_small));
            }
        } else if (errorType == ERROR_PATTERN_LIGHT_UNEVEN) {//光线不均
            findViewById(R.id.error_show).setVisibility(View.VISIBLE);
            findViewById(R.id.default_error_layout).setVisibility(View.GONE);
            if (img_show != null && img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.light_uneven);
            }
            if (warping_text != null) {
                warping_text.setText(getString(R.string.error_pattern_light_uneven));
            }
        } else if (errorType == ERROR_SHOT_ANGLE_TOO_LARGE) {//拍摄角度过大
            findViewById(R.id.error_show).setVisibility(View.VISIBLE);
            findViewById(R.id.default_error_layout).setVisibility(View.GONE);
            if (img_show != null && img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.anglelarge);
            }
            if (warping_text != null) {
                warping_text.setText(getString(R.string.error_shot_angle_too_large));
            }
        } else if (errorType == IMG_NEED_AGAIN) {//超过最大次数
            // Resend limit reached: a network-style message with no error code and no tips.
            findViewById(R.id.error_show).setVisibility(View.GONE);
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE);
            if (error_code != null) {
                error_code.setVisibility(View.GONE);
            }
            findViewById(R.id.make_sure).setVisibility(View.GONE);
            findViewById(R.id.make_sure_desc).setVisibility(View.GONE);
            title_warping.setText(R.string.dewarping_net_error);
            center_waring.setVisibility(View.VISIBLE);
            center_waring.setText(R.string.dewarping_try_max);
        } else if (errorType == MSG_WAIT_ERROR) {//服务端超时
            // Timeout: the same layout as the resend limit, with the timeout text in the middle.
            findViewById(R.id.error_show).setVisibility(View.GONE);
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE);
            if (error_code != null) {
                error_code.setVisibility(View.GONE);
            }
            findViewById(R.id.make_sure).setVisibility(View.GONE);
            findViewById(R.id.make_sure_desc).setVisibility(View.GONE);
            title_warping.setText(R.string.dewarping_net_error);
            center_waring.setVisibility(View.VISIBLE);
            center_waring.setText(R.string.dewarping_time_out);
        }
        error_layout.setVisibility(View.VISIBLE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.GONE);
        photo_texture_view.setVisibility(View.GONE);
        // confrimTime is also measured on failure, so event 1035 carries the time to failure.
        confrimTime = (int) (System.currentTimeMillis() - clickNextTime);//需要区分成功和失败的时间
    }


    /**
     * Resets the panel to the instruction text with the send, success and error groups hidden.
     */
    private void init() {
        title_layout.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);
        desc.setText(R.string.take_clear);
        title_img.setVisibility(View.GONE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the messages stops a pending send, the timeout or a panel update from running
        // after this screen has closed.
        if (handler != null) {
            handler.removeMessages(MSG_SUC);
            handler.removeMessages(MSG_ERROR);
            handler.removeMessages(MSG_DELAY);
            handler.removeMessages(MSG_WAIT_TYPE);
            handler.removeMessages(MSG_PRESS_TIME_TYPE);
            handler.removeMessages(MSG_WAIT_SEND);
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Opens the capture screen; "startUpAction" tells it whether the user went back or chose to
     * retake.
     */
    private void openTakePhotoAct(String type) {
        Bundle localBundle = new Bundle();
        localBundle.putString("startUpAction", type);
        IntentUtils.getInstence().intent(TakePhotoNewActivity.class, localBundle);
    }

    /**
     * Priority 100 and ThreadMode.MAIN run this before lower-priority subscribers and on the UI
     * thread. Only string payloads of the dewarping-result event are handled.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        String eventName = jgKongData.getEventName();
        if (JGStringConfig.MSG_TYPE_DEWARPING_RESULT.equals(eventName)) {
            Object objData = jgKongData.getData();
            if (objData != null && objData instanceof String) {
                String objStr = ((String) objData);
                // If there is no "code" or the JSON fails to parse, code stays at 4011, which is
                // non-negative and so takes the success branch.
                int code = 4011;//未解析到code时的默认值
                try {
                    JSONObject jsonObject = new JSONObject(objStr);
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    jsonObject.has("detail");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any non-negative code counts as success: the resend counter resets, and the
                // pending send and timeout are cancelled.
                if (code >= 0) {
                    sendCount=0;//赋值为零；重新开始；
                    handler.removeMessages(MSG_WAIT_SEND);
                    handler.removeMessages(MSG_WAIT_TYPE);
                    dismissLoading();
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_SUC), 1);//成功
                } else {//<0;1.图像不正确 -2，这是需要重新进行计算的
                    // Example: the first send sets sendCount to 1 and a -2 reply resends, making
                    // it 2; a second -2 fails with IMG_NEED_AGAIN because 2 < 2 is false.
                    if(code==IMG_NEED_AGAIN&&sendCount<MAX_COUNT_SEND) {
                        dewarpingImgSend();
                    }else{
                        dismissLoading();
                        statusErrorCode = code;
                        handler.removeMessages(MSG_WAIT_SEND);
                        handler.removeMessages(MSG_WAIT_TYPE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {//网络错误不在显示，都一种类型
                                // Once the limit is reached, the resend-limit message replaces the
                                // raw code on screen.
                                if(sendCount>=MAX_COUNT_SEND){
                                    //超过最大次数
                                    jumpToErrorActivity(IMG_NEED_AGAIN);
                                }else{
                                    jumpToErrorActivity(statusErrorCode);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Both helpers use the shared JGInforTips loading dialog; the dialog here is opened as
     * non-cancelable.
     */
    private void showLoading(String msgInfor) {
        JGInforTips.getInstance().showLoading(this, msgInfor, false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }




    /**
     * Queues one command-mode send. Clearing the pending timeout and send first leaves at most one
     * of each, and nothing is queued once MAX_COUNT_SEND sends are used.
     */
    private void dewarpingImgSend() {
        if(sendCount>=MAX_COUNT_SEND){//超过最大次数不进行
            return;
        }
        handler.removeMessages(MSG_WAIT_TYPE);
        handler.removeMessages(MSG_WAIT_SEND);
        sendCount++;//发送次数加1
        // Goes through the handler, so the send runs on the main looper even when it is called
        // from the correction thread.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_SEND), MSG_WAIT_SEND_TIME);
    }

    /**
     * Only checks the debug flag; the message itself is not shown anywhere.
     */
    private void setMsg(String msg) {
        JGDebugManager.getInstance().isAppDebug();
    }

    /**
     * Span for the help link in the failure text: it opens the help page and reports a help/fail
     * event.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            IntentUtils.getInstence().intent(TakePhotoHelpActivity.class);
            JGEventManager.getInstance().setSendUserEvent1045("help", "fail");
        }

        /**
         * Draws the span in blue without an underline, so it reads as a link inside plain text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //点击字体颜色
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            //去掉下划线
            ds.setUnderlineText(false);
        }
    }
    /**
     * Span for customer service: it reports the tap, and then opens the service page only when the
     * device is online, otherwise it shows a network toast.
     */
    private class TextClick2 extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            JGEventManager.getInstance().setSendUserEvent1045("service", "fail");
            if(JGManager.getInstance().isConnectInternet()){
                Bundle bundle = new Bundle();
                bundle.putString("h5_type", "customerService");//客服
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, bundle);
            }else{
                ToastUtils.showShort(getString(R.string.please_look_net_status));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //点击字体颜色
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            //去掉下划线
            ds.setUnderlineText(false);
        }
    }
}
