/*
 * Camera capture screen: it shows a texture preview behind a centred 16:9 framing window, takes a
 * picture on tap and then moves on to a result screen. initView wires the views and sets a capture
 * callback. That callback stores the bitmap in JGManager and posts a success event over EventBus.
 * onJGKongEventGet receives the event on the main thread, opens TakePhotoShowActivity and finishes
 * this screen. A one-shot 100 ms timer sets the SHOW pattern after creation, the back button sets
 * the HIDE pattern, and a one-time layout listener sizes the four mask views and corner arrows
 * once the container is measured.
 */
package com.solreren.funcontrol.activity.takephone;

import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * TakePhotoNewActivity
 * <p>
 * 拍照页面
 *
 */
public class TakePhotoNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before the timer's tick; because the tick calls stopTimer, the
     * interval fires only once.
     */
    private static final int TIME_LIMIT = 100;
    private MyTextureView photo_texture_view;
    private View v_left, v_right, v_top, v_bottom;
    private ImageView iv_lb_arrow, iv_rb_arrow, iv_lt_arrow, iv_rt_arrow;
    private RelativeLayout pic_continer;
    private Disposable disposable;
    private OrientationEventListener mOrientationListener;
    /**
     * Guards changeViewSize so the frame is sized at most once, even if onGlobalLayout runs again.
     */
    private boolean isFirst = false;
    /**
     * Stays empty unless the launching intent carries startUpAction; with an empty or unknown
     * value, sendEvent1032 sends nothing.
     */
    private String mStartUpAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_phone_new);
        // Checked before registering because EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("startUpAction")) {
                mStartUpAction = bundle.getString("startUpAction");
            }
        }
    }

    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init();
        ((LinearLayout) findViewById(R.id.back_layout)).setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.title_tv);

        ImageView iv = (ImageView) findViewById(R.id.take_photo);
        iv.setOnClickListener(this);

        photo_texture_view = (MyTextureView) findViewById(R.id.photo_texture_view);
        // Receives the captured bitmap; the bitmap is handed to the JGManager singleton, and the
        // posted event lets onJGKongEventGet do the navigation.
        photo_texture_view.setFileSaverLintener(new MyTextureView.FileSaverLintener() {
            @Override
            public void saver(Bitmap picBitmap) {
                JGManager.getInstance().setBitMap(picBitmap);
                EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_TAKE_PHOTO_SUCCED));
            }
        });

        pic_continer = (RelativeLayout) findViewById(R.id.pic_continer);
        v_left = findViewById(R.id.v_left);
        v_top = findViewById(R.id.v_top);
        v_right = findViewById(R.id.v_right);
        v_bottom = findViewById(R.id.v_bottom);

        iv_lb_arrow = (ImageView) findViewById(R.id.iv_lb_arrow);
        iv_rb_arrow = (ImageView) findViewById(R.id.iv_rb_arrow);
        iv_lt_arrow = (ImageView) findViewById(R.id.iv_lt_arrow);
        iv_rt_arrow = (ImageView) findViewById(R.id.iv_rt_arrow);

        JGKongGlobal.resetImgCorrect();

        // The layout listener is attached here, before the first layout pass, so that the measured
        // size of pic_continer is available when it runs.
        initEvent();
        startTimer();
    }


    private void startTimer() {
        // Disposes of any earlier subscription so that only one timer is live.
        stopTimer();
        // Ticks every 100 ms on the io scheduler and delivers on the main thread; the first tick
        // sets the pattern and disposes, so the pattern is set once, about 100 ms after start.
        disposable = Observable.interval(TIME_LIMIT, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        JGKongGlobal.setPattern(JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN_SHOW);
                        stopTimer();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();//页面显示时开启方向监听
        //监听屏幕旋转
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

    /**
     * Clears the field after disposing, so repeated calls from startTimer, the tick and onDestroy
     * do nothing further.
     */
    protected void stopTimer() {
        if (null != disposable) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void initEvent() {
        try {
            // The listener removes itself on its first call, so only the first completed layout
            // leads to changeViewSize.
            pic_continer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 移除临时监听器，只获取一次变换后的view的尺寸
                            pic_continer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            if (!isFirst) {
                                isFirst = true;
                                changeViewSize();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sizes a 16:9 frame covering about three fifths of the container's area and centres it; the
     * gaps around it become the mask views and the arrow margins.
     */
    private void changeViewSize() {
        int fatherViewWidth = pic_continer.getMeasuredWidth();

        // 根据视图宽高比和父容器高度，计算view的高度和宽度
        int aspectRatio_width = 16;
        int aspectRatio_height = 9;

        // Integer arithmetic, widened to double afterwards: 3/5 of the container area divided into
        // 16x9 units, e.g. 1920 wide by 1080 high gives 1920*1080*3/5/144 = 8640.
        double divide = pic_continer.getMeasuredHeight() * fatherViewWidth * 3 / 5 / (aspectRatio_width * aspectRatio_height);
        // Each side is scaled by sqrt(8640) ≈ 92.95, which gives a 1487 x 836 frame in the
        // example.
        int frame_width = (int) (aspectRatio_width * Math.sqrt(divide));
        int frame_height = (int) (aspectRatio_height * Math.sqrt(divide));

        int left = (fatherViewWidth - frame_width) / 2;

        // 左右边距之和与frame宽度不等于父容器宽度时，修正左边距（至少1px）
        int out_width = (fatherViewWidth - (frame_width + left * 2)) / 2;
        if (out_width == 0) {
            out_width = 1;
        }

        if ((frame_width + left * 2) != fatherViewWidth) {
            left += out_width;
        }

        // In the example (1080 - 836) / 2 = 122.
        int top = (pic_continer.getMeasuredHeight() - frame_height) / 2;

        // The side masks are left wide and full height; the top and bottom masks are frame_width
        // wide and top high, offset by left, so the four together enclose the frame.
        setLeftAndRightView(v_left, left);
        setLeftAndRightView(v_right, left);
        setTopAndBottomView(v_top, frame_width, top, left);
        setTopAndBottomView(v_bottom, frame_width, top, left);

        //改变箭头margin
        changeArrowMargin(iv_lt_arrow, true, true, left, top);
        changeArrowMargin(iv_rt_arrow, false, true, left, top);
        changeArrowMargin(iv_lb_arrow, true, false, left, top);
        changeArrowMargin(iv_rb_arrow, false, false, left, top);

    }

    /**
     * 根据是否是左侧和上侧，改变箭头的相对方向的Margin
     *
     * @param arrow    箭头控件
     * @param isLeft   是否是左侧
     * @param isTop    是否是上侧
     * @param x_margin 屏幕水平方向的左或者右Margin
     * @param y_margin 屏幕竖直方向的上或者下Margin
     */
    private void changeArrowMargin(ImageView arrow, boolean isLeft, boolean isTop, int x_margin, int y_margin) {
        // The arrow's layout params must support margins, or this cast throws.
        LinearLayout.MarginLayoutParams m = (LinearLayout.MarginLayoutParams) arrow.getLayoutParams();
        // Only the margins on the arrow's own sides are set and the opposite ones are zeroed; e.g.
        // the top-right arrow gets right = x_margin and top = y_margin.
        m.setMargins(isLeft ? x_margin : 0, isTop ? y_margin : 0, isLeft ? 0 : x_margin, isTop ? 0 : y_margin);
        arrow.setLayoutParams(m);
    }

    /**
     * The height argument receives the vertical gap top, so the view fills the band above or below
     * the frame.
     */
    private void setTopAndBottomView(View view, int width, int height, int left) {
        LinearLayout.MarginLayoutParams m = (LinearLayout.MarginLayoutParams) view.getLayoutParams();
        m.width = width;
        m.height = height;
        // 由于frame_left的计算导致视图将frame居中
        m.setMargins(left, 0, 0, 0);
        view.setLayoutParams(m);
    }

    private void setLeftAndRightView(View view, int width) {
        LinearLayout.MarginLayoutParams m = (LinearLayout.MarginLayoutParams) view.getLayoutParams();
        m.width = width;
        m.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(m);
    }

    @Override
    public void onClick(View v) {
        // take() only starts the capture; navigation follows later through the saver callback. If
        // take throws, the event and the guide flag are skipped.
        if (v.getId() == R.id.take_photo) {
            try {
                photo_texture_view.take();
                // Type 1 reports a capture and type 0 reports leaving through back.
                sendEvent1032(1);
                //更新变量值
                SPUtils.put("TakePhotoGuideFirst", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.back_layout) {
            sendEvent1032(0);
            JGKongGlobal.setPattern(JGStringConfig.MSG_TYPE_DEWARPINGCMD_PATTERN_HIDE);
            finish();
        }


    }

    /**
     * Maps startUpAction to a label resource; the three known values are back, remake and first.
     */
    private void sendEvent1032(int type) {
        if (mStartUpAction.equals("back")) {
            JGEventManager.getInstance().setSendUserEvent1032(getString(R.string.back),type);
        } else if (mStartUpAction.equals("remake")) {
            JGEventManager.getInstance().setSendUserEvent1032(getString(R.string.remake),type);
        }else if (mStartUpAction.equals("first")){
            JGEventManager.getInstance().setSendUserEvent1032(getString(R.string.first_tv),type);
        }
    }

    /**
     * Priority 100 means this subscriber receives the event before lower-priority subscribers in
     * the same thread mode.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData event) {
        if (JGStringConfig.MSG_TAKE_PHOTO_SUCCED.equals(event.getEventName())) {
            //通知拍照成功
            IntentUtils.getInstence().intent(TakePhotoShowActivity.class);
            // finish() only schedules destruction, so the preview restart below still runs.
            finish();
            try {
                photo_texture_view.startPreview();//恢复显示下一帧图像
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
        // Runs after super.onDestroy and disposes of the timer if it never ticked.
        stopTimer();
    }

}
