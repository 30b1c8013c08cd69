/*
 * Shows the photo just taken of the fitting pattern, sends it to the device as a Base64 JPEG
 * inside a JSON command for dewarping, and switches the screen between loading, success and error
 * states based on the reply. The command string is built once when the views are set up.
 * Submitting posts MSG_DELAY, whose handling starts a worker thread that queues MSG_WAIT_SEND;
 * that message sends the command and arms a 15-second MSG_WAIT_TYPE timeout. The result arrives as
 * a JGKongData event on the main thread: a non-negative code shows success, -2 triggers a resend
 * up to two sends in all, and other codes are mapped by getErrorStatus into an errorType that
 * error() renders. showStatus, sendCount and the main-looper handler carry state between these
 * steps, while the buttons either reopen the take-photo screen or end the flow through EventBus
 * and JGKongGlobal.
 */
package com.solreren.funcontrol.activity.fitting;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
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
 * Acts as the click listener for every button on the screen, including the back row, the help icon
 * and the confirm button, and dispatches by view id in onClick.
 */
public class FittingTakePhotoShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the shared bitmap held by JGManager; it stays visible while loading and is hidden once
     * a success or error result is shown.
     */
    private ImageView photo_texture_view;
    private ImageView title_img;
    private TextView  title_desc;
    private TextView  desc;
    /**
     * These four layouts are swapped by setloding, setSucce, error and init to show the current
     * step.
     */
    private LinearLayout error_layout;
    private LinearLayout send_layout;
    private LinearLayout title_layout;
    private LinearLayout succe_layout;
    /**
     * When true, correctImg skips the device and posts MSG_SUC directly.
     */
    private boolean bDebugSucceed = false;

    /**
     * 0 是初始状态，1是成功，2是失败，3校正中
     */
    private int                                                                   showStatus      = 0;
    private boolean                                                               bTouchOnceInit  = false;
    /**
     * Set to true by setTouchReset and cleared again when MSG_SUC is handled.
     */
    private boolean                                                               bRealTouch      = false;
    /**
     * Message codes for the main-looper handler; onDestroy removes every pending one.
     */
    private static final int                                                      MSG_SUC         = 1;
    //错误标识
    private static final int                                                      MSG_ERROR       = 2;
    private static final int                                                      MSG_DELAY       = 3;
    /**
     * Handled by calling setTouchReset.
     */
    private static final int                                                      MSG_PRESS_TIME_TYPE     = 18;
    /**
     * Holds one of the ERROR_* constants, or the raw -2 or -29999999 passed through by
     * getErrorStatus; error() picks its layout from this value.
     */
    private int                                                                   errorType       = 0;
    /**
     * Last failing code received from the device, or -29999999 after the send timeout.
     */
    private int                                                                   statusErrorCode = -1;
    //需要重发图片的结果
    private int                                                                   IMG_NEED_AGAIN  = -2;
    //发送次数
    private int                                                                   sendCount       = 0;
    //最多2次
    private static final int MAX_COUNT_SEND = 2;
    /**
     * Byte length of the JPEG from the last bitmapToBase64 call, used only in debug messages.
     */
    private int                                                                   TEXT_NUM        = 0;
    //是否真实图片
    private boolean                                                               isRealDewarping = true;
    //是否写入
    private boolean                                                               bWrite          = false;
    /**
     * JSON command built once by setDewarpingStr and resent unchanged on every retry; it stays
     * empty if building it throws.
     */
    private String                                                                dewarpingStr    = "";
    /**
     * Timeout message posted after each send; if no result event arrives within
     * MSG_WAIT_TYPE_TIME, the timeout error is shown.
     */
    private static final int                                                      MSG_WAIT_TYPE   = 19;
    //畸变检测失败默认
    private static final int ERROR_DEFAULT = 0;

    /**
     * getErrorStatus assigns the values 0 to 3 from device codes; any unrecognised code falls back
     * to ERROR_DEFAULT.
     */
    private static final int ERROR_PATTERN_TOO_SMALL=1;

    /**
     * setloding, error and setSucce each make exactly one of these three overlays visible and hide
     * the other two.
     */
    private LinearLayout ll_correcting;
    private LinearLayout ll_correcting_erro;
    private TextView tv_correcting_erro_help;

     //亮度不均
    private static final int ERROR_PATTERN_LIGHT_UNEVEN=2;
    //抖动角度过大
    private static final int ERROR_SHOT_ANGLE_TOO_LARGE=3;
    private LinearLayout ll_correcting_success;
    /**
     * Handling this message actually sends dewarpingStr to the device.
     */
    private static final int MSG_WAIT_SEND=20;
   //MSG_WAIT_SEND 触发时间，1毫秒
    private static final int  MSG_WAIT_SEND_TIME=1;
    //MSG_WAIT_TYPE 触发时间，15000毫秒
    private static final int  MSG_WAIT_TYPE_TIME=15000;

    private JGTextBoldView confirm;


    /**
     * Registers with EventBus only when not already registered, because registering the same
     * subscriber twice throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitting_activity_take_phone_show);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initView();
    }


    /**
     * Finds and wires the views, sizes the photo area, and builds dewarpingStr as the last step,
     * so the bitmap is encoded once per screen.
     */
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.0f).init();
        ((LinearLayout) findViewById(R.id.back_layout)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_BackArrow)).setImageResource(R.mipmap.arrow_left_black);

        // If the toolbar's layout params are not LinearLayout.LayoutParams, the cast throws here
        // and the toolbar keeps its default margin.
        try{
          ViewGroup rl_Title =  findViewById(R.id.tb_Toolbar_photo);

          LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams)rl_Title.getLayoutParams();
          // The top margin is dp_15 plus the status bar height, so the toolbar sits below the
          // status bar styled by ImmersionBar.
          mLayoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
          rl_Title.setLayoutParams(mLayoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }

        TextView tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Title.setText(R.string.fitting);
        tv_Title.setTextColor(getResources().getColor(R.color.color212121));

        photo_texture_view = (ImageView) findViewById(R.id.photo_texture_view_img);
        // The dp_60 subtracted here matches the two dp_30 side margins set on the photo view
        // below.
        int width=getWindowManager().getDefaultDisplay().getWidth()-getResources().getDimensionPixelSize(R.dimen.dp_60);
        //相机屏幕16比9
        int ratio=16;
        // Integer division happens before the multiply: a width of 1000 gives 1000/16 = 62, then
        // 62*9 = 558 rather than 562.
        int height=width/ratio*9;
        LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_30), getResources().getDimensionPixelSize(R.dimen.dp_72), getResources().getDimensionPixelSize(R.dimen.dp_30), 0);
        photo_texture_view.setLayoutParams(mLayoutParams);
        // Without a bitmap, the view keeps whatever its layout defines.
        if(JGManager.getInstance().getBitMap() != null)
            photo_texture_view.setImageBitmap(JGManager.getInstance().getBitMap());
        title_img = (ImageView) findViewById(R.id.title_img);
        send_layout = (LinearLayout) findViewById(R.id.send_layout);
        send_layout.setVisibility(View.VISIBLE);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        title_layout.setVisibility(View.GONE);
        title_desc = (TextView) findViewById(R.id.title_desc);
        desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.take_clear);
        succe_layout = (LinearLayout) findViewById(R.id.succe_layout);
        succe_layout.setVisibility(View.GONE);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        ll_correcting=findViewById(R.id.ll_correcting);
        ll_correcting_erro=findViewById(R.id.ll_correcting_erro);
        ll_correcting_success=findViewById(R.id.ll_correcting_success);
        tv_correcting_erro_help=findViewById(R.id.tv_correcting_erro_help);


        // Characters 9 to 13 of the help text open the help screen and characters 18 to 22 open
        // customer service. The text must be at least 22 characters long, or setSpan throws
        // IndexOutOfBoundsException, and a string of different length moves the links.
        SpannableStringBuilder spannableString=new SpannableStringBuilder();
        spannableString.append(tv_correcting_erro_help.getText());
        spannableString.setSpan(new TextClick2(),18,22,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextClick(),9,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans never receive taps.
        tv_correcting_erro_help.setMovementMethod(LinkMovementMethod.getInstance());
        tv_correcting_erro_help.setText(spannableString);
        confirm=findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        TextView send_retake = (TextView) findViewById(R.id.send_retake);
        send_retake.setOnClickListener(this);
        TextView send_commit = (TextView) findViewById(R.id.send_commit);
        send_commit.setOnClickListener(this);
        TextView succed_reset = (TextView) findViewById(R.id.succed_reset);
        succed_reset.setOnClickListener(this);
        TextView error_retake = (TextView) findViewById(R.id.error_retake);
        error_retake.setOnClickListener(this);
        TextView error_cancel = (TextView) findViewById(R.id.error_cancel);
        error_cancel.setOnClickListener(this);
        iv_help=findViewById(R.id.iv_help);
        iv_help.setOnClickListener(this);

        setDewarpingStr();
    }


    /**
     * 设置矫正图片的信息
     */
    private void setDewarpingStr(){
        try{
            JSONObject json = new JSONObject();
            json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_IMAGE);
            String param = "";
            if(isRealDewarping){
                param = bitmapToBase64(JGManager.getInstance().getBitMap());
            }else{
                param = bitmapToBase64(getImageFromAssetsFile(getBaseContext(),"dwtest.jpg"));
            }
            // In debug mode with the asset image, the param from testuser.json is decoded and
            // saved to the gallery only for inspection; the param actually sent is still the
            // dwtest.jpg encoding.
            if(JGDebugManager.getInstance().isAppDebug()){
                if(isRealDewarping){
                    setMsg("真实图片字节=" + TEXT_NUM + ",Base64字节=" + param.length());
                }else{
                    // getJson joins lines without line breaks, which does not affect JSON parsing.
                    String dwtest64 = getJson("testuser.json");
                    JSONObject dwTestJson = new JSONObject(dwtest64);
                    String param1 = dwTestJson.getString("param");
                    base64ToImg(param1);
                    setMsg("真实图片字节=" + TEXT_NUM + ",Base64字节=" + param1.length());
                }
            }
            json.put("param", param);
            dewarpingStr = json.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 设置已经校正过
     */
    private void setTouchReset(){
        bRealTouch = true;
        try{
            JSONObject json = new JSONObject();
            json.put("cmd", JGStringConfig.MSG_TYPE_DEWARPINGCMD_CONTRAST);
            json.put("param", JGStringConfig.MSG_TYPE_DEWARPINGCMD_RESULT_OLD);
            PluginBridging.getInstance().sendDewarpingToDevice(null, json.toString(), JGStringConfig.MSG_TYPE_FITTING_CMD);
        }catch (Exception e){
            e.printStackTrace();
        }
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }


    /**
     * 开始校正数据
     */
    private void correctImg() {

        try {
            // Recorded first so that both the early-return path and the later send measure
            // algorithmTime from the same start.
            algorithmOldTime = System.currentTimeMillis();
            if (JGManager.getInstance().getBitMap() == null) {
                ToastUtils.showShort(getString(R.string.need_photo));
                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                return;
            }
            //显示调试
            if (bDebugSucceed) {
                Message msg = handler.obtainMessage(MSG_SUC);
                handler.sendMessageDelayed(msg, 1);
            } else {
                // The bitmap is read again inside the thread because it is a shared instance held
                // by JGManager; a null there only shows a toast from the UI thread.
                new Thread() {
                    public void run() {
                        try {
                            String curDewarpingCoreVersion = DewarpingJNI.getVersion();
                            JGDebugManager.getInstance().debugDewarPingMsg("curLibVer="+curDewarpingCoreVersion);
                            Bitmap bitmap = JGManager.getInstance().getBitMap();
                            if (bitmap == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort(getString(R.string.need_photo));
                                    }
                                });
                                algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                                return;
                            }
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inScaled = false;
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            // Holds w*h ints, e.g. 1920x1080 gives 2,073,600 ints, about 8.3 MB.
                            int[] pixels = new int[w * h];
                            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                            CallbackContext callbackContext = new CallbackContext("correctImg");
                            JGArwenManager.getInstance().getDewarpingType();
                            // Called from this worker thread, but it only posts to the main-looper
                            // handler, so the send itself runs on the UI thread.
                            dewarpingImgSend();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes as JPEG at quality 70, then as Base64 with NO_WRAP so no line breaks end up inside
     * the JSON string. A null bitmap returns an empty string, and TEXT_NUM is updated as a side
     * effect.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);


                // In debug builds only, the first encode in this activity's life saves the JPEG to
                // the gallery. The save is posted to the UI thread 1 ms later and gets its own copy
                // of the string.
                if(!bWrite && JGDebugManager.getInstance().isAppDebug()){
                    bWrite = true;
                    final String result2 = result;
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {

                    base64ToImg(result2);

                        }
                    },1);
                }

                // These two strings are built only so that their lengths can be logged next to the
                // byte and Base64 lengths.
                final String res2 = new String(bitmapBytes,"UTF-8");
                final String res3 = new String(bitmapBytes);

                TEXT_NUM = bitmapBytes.length;
                JGDebugManager.getInstance().debugFlutterMsg("debugimg_len=" + bitmapBytes.length+",base64_len="+result.length()+",UTF8="+res2.length()+",res2="+res3.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decodes Base64 back to JPEG bytes and saves them to the gallery; malformed input throws
     * IllegalArgumentException, which is caught and printed.
     */
    private void base64ToImg(String param2){
        try{
            final byte[] bitmapBytes = Base64.decode(param2,Base64.NO_WRAP);
            JGInforTips.getInstance().saveImageToGallery(getBaseContext(), bitmapBytes);
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Gzips the platform-charset bytes and returns them as an ISO-8859-1 string, which maps each
     * byte to one char from 0 to 255 so uncompressZip can recover the exact bytes. Null or empty
     * input is returned unchanged.
     */
    public  String compressZip(String content) throws IOException {
        if (content==null||content.length()==0){
            return content;
        }
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        GZIPOutputStream gzip=new GZIPOutputStream(out);
        gzip.write(content.getBytes());
        gzip.close();
        return out.toString("ISO-8859-1");
    }


    /**
     * Reverses compressZip: chars back to bytes through ISO-8859-1, gunzip in 256-byte chunks
     * until read returns -1, then decode with the platform charset that compressZip encoded with.
     */
    public static String uncompressZip(String content) throws IOException {
        if (content == null || content.length() == 0) {
            return content;
        }
        // 用于接收解压后的字符串
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 用于接收待解压的字符串
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes("ISO-8859-1"));
        // 解压后的流
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // while循环解缩
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }

    /**
     * Set when the user submits, and used to compute confrimTime when a result screen appears.
     */
    private long           clickNextTime;
    //算法耗时
    private int            algorithmTime;
    //算法开始时间
    private long           algorithmOldTime;
    //------------------------------------Handle部分------------------------------------//
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUC) {
                bTouchOnceInit = false;
                bRealTouch = false;
                setSucce();
            } else if (msg.what == MSG_ERROR) {
                error();
                // Forces a nonzero duration whenever an error is shown.
                if(algorithmTime == 0){
                    algorithmTime = 1;
                }
            } else if (msg.what == MSG_DELAY) {
                correctImg();
            }else if (msg.what == MSG_PRESS_TIME_TYPE) {
                setTouchReset();
            }else if(msg.what==MSG_WAIT_TYPE){
                //延迟15秒给超时处理
                statusErrorCode = -29999999;
                dismissLoading();
                // The handler already runs on the main thread, so runOnUiThread executes this
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToErrorActivity(-29999999);
                    }
                });
            }else if(msg.what==MSG_WAIT_SEND){
                //发送矫正图片命令
                try {
                    // Sent with a null callback; the reply comes back as a MSG_TYPE_FITTING_RESULT
                    // event instead.
                    PluginBridging.getInstance().sendDewarpingToDevice(null,dewarpingStr,JGStringConfig.MSG_TYPE_FITTING_CMD);
                    //更新结束时间
                    algorithmTime = (int) (System.currentTimeMillis() - algorithmOldTime);
                    //等待下发命令的超时操作
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_WAIT_TYPE), MSG_WAIT_TYPE_TIME);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Maps the code into errorType first, then posts MSG_ERROR 1 ms later, so error() reads the
     * new errorType from the handler.
     */
    private void jumpToErrorActivity(int code) {
        getErrorStatus(code);
        Message msg = handler.obtainMessage(MSG_ERROR);
        handler.sendMessageDelayed(msg, 1);
    }

    /**
     * 把返回的错误码转换成错误类型
     */
    private void getErrorStatus(int code) {
        errorType = ERROR_DEFAULT;
        if (code != -29999999 && code != -2) {
            switch (code) {
                case -4103:
                    errorType = ERROR_SHOT_ANGLE_TOO_LARGE;
                    break;
                case -4102:
                    errorType = ERROR_PATTERN_LIGHT_UNEVEN;
                    break;
                case -4101:
                    errorType = ERROR_PATTERN_TOO_SMALL;
                    break;
                default:
                    break;
            }
        } else {
            errorType = code;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            // After a success, back ends the whole fitting flow; in any other state, it reopens
            // the take-photo screen with action "back".
            if(showStatus == 1){
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
                finish();
            }else {
                finish();
                openTakePhotoAct("back");
            }
        } else if (v.getId() == R.id.send_retake) {
            againTake();
        } else if (v.getId() == R.id.send_commit) {
            // Posting MSG_DELAY makes correctImg run from the handler on a later loop pass, after
            // this click has returned and the loading layout is set.
            clickNextTime = System.currentTimeMillis();
            showStatus = 3;
            setloding();

            Message msg = handler.obtainMessage(MSG_DELAY);
            handler.sendMessageDelayed(msg,1);
        } else if (v.getId() == R.id.succed_reset) {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            // Reset clears the image correction and exits dewarping with "not needed" before
            // closing.
            JGKongGlobal.fittingResetImgCorrect();
            JGKongGlobal.fittingExitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED_NOT);
            JGEventManager.getInstance().setSendUserEvent2002("reset");
            finish();
        } else if (v.getId() == R.id.error_retake) {
            againTake();
        } else if (v.getId() == R.id.error_cancel) {
            // Cancel exits with "not needed", while confirm below exits with "needed"; both post
            // MSG_FINISH first.
            JGKongGlobal.fittingExitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED_NOT);
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            finish();
        } else if(v.getId() == R.id.confirm ) {
            EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_FINISH));
            JGKongGlobal.fittingExitDewarping(JGStringConfig.MSG_TYPE_DEWARPING_NEED);
            finish();

        }else if(v.getId()==R.id.iv_help){
            IntentUtils.getInstence().intent(FittingTakePhotoHelpActivity.class);
        }
    }

    /**
     * Starts the take-photo screen with action "remake" before finishing this one.
     */
    private void againTake() {
        openTakePhotoAct("remake");
        finish();
    }


    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    public static Bitmap getImageFromAssetsFile(Context mContext, String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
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
     * Reads a text asset into one string; if reading fails partway, whatever was read so far is
     * returned.
     */
    public String getJson(String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 显示错误类型
     */
    private void error() {
        showStatus = 2;
        ll_correcting.setVisibility(View.GONE);
        ll_correcting_erro.setVisibility(View.VISIBLE);
        ll_correcting_success.setVisibility(View.GONE);

        TextView warping_text = (TextView) findViewById(R.id.warping_text);
        ImageView img_show = (ImageView) findViewById(R.id.img_show);
        TextView error_code = (TextView) findViewById(R.id.error_code);
        TextView title_warping = (TextView) findViewById(R.id.title_warping);
        TextView center_waring = (TextView) findViewById(R.id.center_waring);
        center_waring.setVisibility(View.GONE);

        if(errorType == ERROR_DEFAULT){
            findViewById(R.id.error_show).setVisibility(View.GONE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE); //默认错误
            if(error_code != null){
                // This local String shadows the int field errorType only inside this block.
                String errorType = getResources().getString(R.string.fitting_error_pattern_error);
                error_code.setVisibility(View.VISIBLE);
                error_code.setText(errorType);
            }
            findViewById(R.id.make_sure).setVisibility(View.VISIBLE);
            findViewById(R.id.make_sure_desc).setVisibility(View.VISIBLE);
            title_warping.setText(R.string.please_take_another_picture);
        }else if(errorType == ERROR_PATTERN_TOO_SMALL){

            findViewById(R.id.error_show).setVisibility(View.VISIBLE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.GONE); //默认错误

            if(img_show!=null&&img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.fitting_small_img);
            }
            if(warping_text != null){
                warping_text.setText(getString(R.string.fitting_error_pattern_too_small));
            }

        }else if(errorType == ERROR_PATTERN_LIGHT_UNEVEN){
            findViewById(R.id.error_show).setVisibility(View.VISIBLE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.GONE); //默认错误
            if(img_show!=null&&img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.fitting_light_uneven);
            }
            if(warping_text != null){
                warping_text.setText(getString(R.string.fitting_error_pattern_light_uneven));
            }

        }else if(errorType == ERROR_SHOT_ANGLE_TOO_LARGE){
            findViewById(R.id.error_show).setVisibility(View.VISIBLE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.GONE); //默认错误
            if(img_show!=null&&img_show instanceof ImageView) {
                img_show.setVisibility(View.VISIBLE);
                img_show.setImageResource(R.drawable.fitting_anglelarge);
            }
            if(warping_text != null){
                warping_text.setText(getString(R.string.fitting_error_shot_angle_too_large));
            }

        }else if(errorType == IMG_NEED_AGAIN){
            findViewById(R.id.error_show).setVisibility(View.GONE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE); //默认错误
            //默认错误不显示错误码和标题
            if(error_code != null){
                error_code.setVisibility(View.GONE);
            }
            findViewById(R.id.make_sure).setVisibility(View.GONE);
            findViewById(R.id.make_sure_desc).setVisibility(View.GONE);
            title_warping.setText(R.string.dewarping_net_error);
            center_waring.setVisibility(View.VISIBLE);
            center_waring.setText(R.string.fitting_dewarping_try_max);
        }else if(errorType == -29999999){
            findViewById(R.id.error_show).setVisibility(View.GONE); //错误图片
            findViewById(R.id.default_error_layout).setVisibility(View.VISIBLE); //默认错误
            //默认错误不显示错误码和标题
            if(error_code != null){
                error_code.setVisibility(View.GONE);
            }
            findViewById(R.id.make_sure).setVisibility(View.GONE);
            findViewById(R.id.make_sure_desc).setVisibility(View.GONE);
            title_warping.setText(R.string.dewarping_net_error);
            center_waring.setVisibility(View.VISIBLE);
            center_waring.setText(R.string.fitting_dewarping_time_out);
        }

        error_layout.setVisibility(View.VISIBLE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.GONE);

        photo_texture_view.setVisibility(View.GONE);

        // Time from the submit click to the error screen.
        confrimTime = (int) (System.currentTimeMillis() - clickNextTime);
    }


    /**
     * <b>功能：</b>设置成功后的效果<br>
     */
    private void setSucce() {
        showStatus = 1;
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
     * 正在加载
     */
    private void setloding() {
        ll_correcting.setVisibility(View.VISIBLE);
        ll_correcting_erro.setVisibility(View.GONE);
        ll_correcting_success.setVisibility(View.GONE);

        title_layout.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);
        desc.setText(R.string.fitting_dewarping_high);
        title_img.setVisibility(View.GONE);
        send_layout.setVisibility(View.GONE);
        succe_layout.setVisibility(View.GONE);
        photo_texture_view.setVisibility(View.VISIBLE);

    }


    //还原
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
        if(handler != null) {
            handler.removeMessages(MSG_SUC);
            handler.removeMessages(MSG_ERROR);
            handler.removeMessages(MSG_DELAY);
            handler.removeMessages(MSG_WAIT_TYPE);
            handler.removeMessages(MSG_PRESS_TIME_TYPE);
            handler.removeMessages(MSG_WAIT_SEND);
            handler.removeCallbacksAndMessages(null);
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Passes "back" or "remake" as startUpAction to the take-photo screen.
     */
    private void openTakePhotoAct(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("startUpAction", action);
        IntentUtils.getInstence().intent(FittingTakePhotoNewActivity.class, bundle);
    }


    /**
     * event传参
     *
     * @param event
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        String eventName = event.getEventName();
        if(JGStringConfig.MSG_TYPE_FITTING_RESULT.equals(eventName)){
            //矫正结果
            Object obj = event.getData();
            if(obj!=null&&obj instanceof String) {
                String res = (String)obj;
                // If the payload has no "code" or is not valid JSON, code stays 4011, which is
                // non-negative and takes the success branch.
                int code = 4011;
                try
                {
                    JSONObject json = new JSONObject(res);
                    if(json.has("code")){
                        code =  json.getInt("code");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Success cancels the pending send and timeout before showing the success layout.
                if(code>=0){
                    //矫正成功
                    sendCount = 0;
                    handler.removeMessages(MSG_WAIT_SEND);
                    handler.removeMessages(MSG_WAIT_TYPE);
                    dismissLoading();
                    Message msg = handler.obtainMessage(MSG_SUC);
                    handler.sendMessageDelayed(msg,1);
                }else if(code==IMG_NEED_AGAIN){
                    //重新发一次
                    if(sendCount<MAX_COUNT_SEND){
                        dewarpingImgSend();
                    }else{
                        //直接弹出错误
                        dismissLoading();
                        statusErrorCode = code;
                        handler.removeMessages(MSG_WAIT_SEND);
                        handler.removeMessages(MSG_WAIT_TYPE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In this branch sendCount is already at least MAX_COUNT_SEND, so
                                // the max-tries screen is shown.
                                if(sendCount >= MAX_COUNT_SEND) {
                                    jumpToErrorActivity(IMG_NEED_AGAIN);
                                }else{
                                    jumpToErrorActivity(statusErrorCode);
                                }
                            }
                        });
                    }
                }else{
                    //弹出错误
                    dismissLoading();
                    statusErrorCode = code;
                    handler.removeMessages(MSG_WAIT_SEND);
                    handler.removeMessages(MSG_WAIT_TYPE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // E.g. -4101 after one send shows "pattern too small", but the same
                            // code after the second send shows the max-tries screen.
                            if(sendCount >= MAX_COUNT_SEND) {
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

    private void showLoading(String value) {
        JGInforTips.getInstance().showLoading(this,value,false);
    }

    private void dismissLoading() {
        JGInforTips.getInstance().dismissLoading();
    }

    /**
     * Queues one send of dewarpingStr. Trace: submit takes sendCount from 0 to 1; a -2 reply
     * resends and takes it from 1 to 2; a second -2 finds 2 not below 2 and shows the error.
     */
    private void dewarpingImgSend(){
        if(sendCount >= MAX_COUNT_SEND){
            return;
        }
        //重发前清除等待中的消息
        handler.removeMessages(MSG_WAIT_TYPE);
        handler.removeMessages(MSG_WAIT_SEND);
        sendCount++;
        Message msg = handler.obtainMessage(MSG_WAIT_SEND);
        handler.sendMessageDelayed(msg,MSG_WAIT_SEND_TIME);
    }

    private void setMsg(String msg) {
        if (JGDebugManager.getInstance().isAppDebug()) {

        }
    }
    //-------------------------------算法运行时间
    //确认耗时
    private int   confrimTime;
    private ImageView iv_help;

    /**
     * Link span that opens the help screen, drawn in blue without an underline.
     */
    private class TextClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            IntentUtils.getInstence().intent(FittingTakePhotoHelpActivity.class) ;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span that opens the customer-service H5 page when online and otherwise shows a network
     * toast, drawn in blue without an underline.
     */
    private class TextClick2 extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (JGManager.getInstance().isConnectInternet()) {
                Bundle bundle = new Bundle();
                bundle.putString("h5_type", "customerService");
                IntentUtils.getInstence().intent(FruitCircleOtherH5Activity.class, bundle);
            } else {
                ToastUtils.showShort(getString(R.string.please_look_net_status));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.blue_007AFF));
            ds.setUnderlineText(false);
        }
    }

}
