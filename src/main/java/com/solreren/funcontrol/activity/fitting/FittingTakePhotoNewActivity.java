/*
 * Camera screen for the fitting photo. After layout it frames the preview with a centred 16:9
 * window covering about three fifths of the container, bordered by four mask bands and corner
 * arrows. It also asks the device to show a pattern: sendPattern re-polls each second through
 * mHandler until the local connection check passes, then a single 100 ms timer tick sends the show
 * command. A shutter tap takes the picture. MyTextureView hands the bitmap to JGManager and posts
 * a success event, on which this activity opens FittingTakePhotoShowActivity and finishes. Back
 * reports code 0, hides the pattern and finishes.
 */
package com.solreren.funcontrol.activity.fitting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.base.MyTextureView;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.RemoteMessageManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FittingTakePhotoNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * what value of the retry message handled by mHandler.
     */
    private final static int DELAY_TYPE = 0;
    /**
     * Milliseconds between connection re-checks.
     */
    private final static int DELAY_TIME = 1000;
    /**
     * Milliseconds before the first interval tick, which is the only tick used.
     */
    private final static int TIME_LIMIT = 100;

    private MyTextureView photo_texture_view;
    private RelativeLayout pic_continer;
    private View v_left,v_right,v_top,v_bottom;
    private ImageView iv_lt_arrow,iv_rt_arrow,iv_lb_arrow,iv_rb_arrow;
    private Disposable disposable;

    /**
     * Makes the layout adjustment run once even if the global layout callback fires again.
     */
    private boolean isFirst = false;
    private OrientationEventListener mOrientationListener;

    private String mStartUpAction = "";
    /**
     * Bound to the main looper. Each DELAY_TYPE message re-enters sendPattern, forming the retry
     * loop that onDestroy clears.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_TYPE:
                    sendPattern();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitting_activity_take_phone_new);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        // Read after initView, but neither initView nor sendPattern uses it. If the extra is
        // missing, the value stays "" and sendEvent reports nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("startUpAction")) {
                mStartUpAction = bundle.getString("startUpAction");
            }
        }
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        LinearLayout back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        TextView title_tv = findViewById(R.id.title_tv);
        ImageView take_photo = findViewById(R.id.take_photo);
        take_photo.setOnClickListener(this);
        photo_texture_view = findViewById(R.id.photo_texture_view);
        photo_texture_view.setFileSaverLintener(new MyTextureView.FileSaverLintener() {
            @Override
            public void saver(Bitmap bitmap) {
                // The bitmap is stored before the event is posted, so it is already in JGManager
                // when the subscriber runs.
                JGManager.getInstance().setBitMap(bitmap);
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TAKE_FITTING_PHOTO_SUCCED));
            }
        });
        pic_continer = findViewById(R.id.pic_continer);
        v_left = findViewById(R.id.v_left);
        v_top = findViewById(R.id.v_top);
        v_right = findViewById(R.id.v_right);
        v_bottom = findViewById(R.id.v_bottom);
        iv_lb_arrow = findViewById(R.id.iv_lb_arrow);
        iv_rb_arrow = findViewById(R.id.iv_rb_arrow);
        iv_lt_arrow = findViewById(R.id.iv_lt_arrow);
        iv_rt_arrow = findViewById(R.id.iv_rt_arrow);
        // In initView the order is: reset the correction state, hook the layout listener, then
        // start the pattern request.
        JGKongGlobal.fittingResetImgCorrect();
        initEvent();
        sendPattern();
    }

    // retries every second until the local connection is available
    private void sendPattern(){
        // When the check passes the timer starts. Otherwise removeMessages keeps at most one retry
        // pending before a new one is queued.
        if(RemoteMessageManager.getInstance().waringLocalConnectMsg()){
            startTimer();
        }else{
            mHandler.removeMessages(DELAY_TYPE);
            mHandler.sendEmptyMessageDelayed(DELAY_TYPE, DELAY_TIME);
        }
    }

    private void startTimer() {
        // Disposes any earlier subscription, so repeated calls never leave two timers running.
        stopTimer();
        // interval would keep ticking every 100 ms, but the first tick sends the command and
        // disposes the subscription, so the show command is sent once. The ticks come from an io
        // thread and are observed on the main thread.
        disposable = Observable.interval(TIME_LIMIT, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        JGKongGlobal.fittingSetPattern(JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN_SHOW);
                        stopTimer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed. The pattern is then not shown, and nothing
                        // retries.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check prevents a second listener. onPause disables and drops it, so each resume
        // creates a fresh one that forwards every orientation change to the texture view.
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    photo_texture_view.onSensorChanged();
                }
            };
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }
    protected void stopTimer() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void initEvent(){
        try {
            // Measured sizes are known only after layout. The listener removes itself on its first
            // call.
            pic_continer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    pic_continer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!isFirst) {
                        isFirst = true;
                        changeViewSize();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example with a 1920x1080 container: allS = 1244160, divided by 144 gives 8640, and
     * sqrt(8640) ≈ 92.95. That makes a 1487x836 window. Side bands are (1920-1487)/2 = 216, the
     * check gives 1919 ≠ 1920, more becomes 1, so each side is 217. Top and bottom bands are
     * (1080-836)/2 = 122.
     */
    private void changeViewSize() {
        int width = pic_continer.getMeasuredWidth();
        int height = pic_continer.getMeasuredHeight();
        int allS = width * height * 3 / 5;
        int Propotion = 16 * 9;
        // The division is done in int before widening to double, so any fraction is dropped first.
        double Propotion2 = allS / Propotion;
        int screenWidth = (int) (16 * Math.sqrt(Propotion2));//容器宽度
        int screenHeight = (int) (9 * Math.sqrt(Propotion2));//容器高度
        int leftAndRightWidth = (width - screenWidth) / 2;
        int width2 = 2 * leftAndRightWidth + screenWidth;
        // An odd leftover makes width2 fall one short. more is then 0 and is forced to 1, widening
        // each side band by a pixel.
        if (width2 != width) {
            int more = (width - width2) / 2;
            if (more == 0) {
                more = 1;
            }
            leftAndRightWidth += more;
        }
        int topAndBottomHeight = (height - screenHeight) / 2;
        // Side bands span the full height. Top and bottom bands take the window's width and are
        // shifted right by one side band's width.
        setLeftAndRightView(v_left, leftAndRightWidth);
        setLeftAndRightView(v_right, leftAndRightWidth);
        setTopAndBottomView(v_top,screenWidth, topAndBottomHeight,leftAndRightWidth);
        setTopAndBottomView(v_bottom,screenWidth, topAndBottomHeight,leftAndRightWidth);
        changeArrowMargin(iv_lt_arrow, true, true, leftAndRightWidth, topAndBottomHeight);
        changeArrowMargin(iv_rt_arrow, false, true, leftAndRightWidth, topAndBottomHeight);
        changeArrowMargin(iv_lb_arrow, true, false, leftAndRightWidth, topAndBottomHeight);
        changeArrowMargin(iv_rb_arrow, false, false, leftAndRightWidth, topAndBottomHeight);
    }

    /**
     * margin sets the horizontal edge and margin2 the vertical one, and left and top choose which
     * edges. With the example above, iv_rb_arrow gets right 217 and bottom 122.
     */
    private void changeArrowMargin(ImageView img_arrow, boolean left, boolean top, int margin, int margin2) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) img_arrow.getLayoutParams();
        layoutParams.setMargins(left ? margin : 0, top ? margin2 : 0,
                left ? 0 : margin, top ? 0 : margin2);
        img_arrow.setLayoutParams(layoutParams);
    }

    private void setTopAndBottomView(View view, int viewWidth, int viewHeight, int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        layoutParams.setMargins(margin, 0, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    private void setLeftAndRightView(View view, int viewWidth) {
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams2.width = viewWidth;
        // -1 is MATCH_PARENT.
        layoutParams2.height = -1;
        view.setLayoutParams(layoutParams2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                try {
                    // If take throws, the catch skips both the result event and the preference
                    // write.
                    photo_texture_view.take();
                    // Code 1 is reported once take returns, before the saver callback delivers the
                    // bitmap.
                    sendEvent(1);
                    // Clearing this ends first-run mode in the guide's first step fragment.
                    SPUtils.put("FittingTakePhotoGuideFirst", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back_layout:
                sendEvent(0);
                // Hides the pattern that startTimer asked the device to show.
                JGKongGlobal.fittingSetPattern(JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN_HIDE);
                finish();
                break;
        }
    }
    //"结果码", ：1 成功，0 失败
    private void sendEvent(int code){
        // Only "back", "remake" and "first" send an event. Any other value, including the default
        // "", sends nothing.
        if (mStartUpAction.equals("back")) {
            JGEventManager.getInstance().setSendUserEvent2001(getString(R.string.back),code);
        } else if (mStartUpAction.equals("remake")) {
            JGEventManager.getInstance().setSendUserEvent2001(getString(R.string.remake),code);
        }else if(mStartUpAction.equals("first")){
            JGEventManager.getInstance().setSendUserEvent2001(getString(R.string.first_tv),code);
        }
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(final JGKongData jgKongData) {
        // Calling equals on the constant tolerates a null event name.
        if (JGStringConfig.MSG_TAKE_FITTING_PHOTO_SUCCED.equals(jgKongData.getEventName())) {
            IntentUtils.getInstence().intent(FittingTakePhotoShowActivity.class);
            finish();
            try {
                // startPreview runs after finish has been requested; the activity is still alive
                // until its destruction is processed.
                photo_texture_view.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no further events reach this instance during teardown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(DELAY_TYPE);
            // Clearing every queued message stops the connection retry loop. stopTimer then
            // disposes any pending tick, so no show command is sent after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        stopTimer();
    }
}
