/*
 * An older guide: a three-page ViewPager where page i shows getImageRes[i], TitleDesc[i] and
 * TextDesc[i], above a row of dots that marks the current page. Next opens TakePhotoNewActivity
 * with "first" and finishes if camera permission is held. Otherwise it shows an explanation dialog
 * and requests the permission, and onRequestPermissionsResult completes the same step after a
 * grant. Reset calls JGKongGlobal.resetImgCorrect, shows a toast, sends event 1031 and finishes.
 * The description arrays must be filled before initView builds the pages, and initDot must run
 * after them because it sizes the dots from imageViewList.
 */
package com.solreren.funcontrol.activity.takephone;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solreren.base.ToastUtils;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.activity.global.JGKongGlobal;
import com.solreren.funcontrol.fragment.adapter.JianguokongPagerAdapter;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.IntentUtils;
import com.solreren.uicommon.utils.barutils.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoGuideActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_Title;//toolbar上的标题
    private ImageView iv_BackArrow;//toolbar上的返回箭头
    private LinearLayout back_layout;
    /**
     * Holds one inflated page view per entry of getImageRes, and its size also sets the number of
     * dots.
     */
    private List<View> imageViewList;
    private ImageView[] imageViews; //存放用于显示viewpager小圆点图片的view，这里是会随着你引导界面的滑动而改变
    private ViewGroup dotgroup;  //viewpager的小圆点组
    private ImageView imageView; //这是每一个小圆点的图片，需要根据当前引导界面的索引值来设定当前显示哪个小圆点
    /**
     * The last index reported by onPageSelected; it stays 0 until the first page change.
     */
    public int currentViewIndex;
    /**
     * Drives the page count; TitleDesc and TextDesc must have at least this many entries or
     * initViewpager throws ArrayIndexOutOfBoundsException.
     */
    int[] getImageRes = new int[]{R.mipmap.take_photo_start, R.mipmap.take_photo_photograph, R.mipmap.take_photo_result};
    String[] TitleDesc;
    String[] TextDesc;
    /**
     * Passed to applyPermission and matched in onRequestPermissionsResult.
     */
    private static final int REQ_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_phone_guide);
        // These arrays are built here rather than in field initializers because getResources needs
        // the created activity.
        TitleDesc = new String[]{getResources().getString(R.string.intelligent_flat_screen), getResources().getString(R.string.Aim_the_projection_picture), getResources().getString(R.string.confirm_correction_effect)};
        TextDesc = new String[]{getResources().getString(R.string.start_text_desc), getResources().getString(R.string.aim_take_phone_desc), getResources().getString(R.string.retake_photo)};
        initView();
        // Runs after initView, because imageViewList is only filled by initViewpager.
        initDot();
    }
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, (float) 0.2).init();
        tv_Title = findViewById(R.id.tv_Title);
        tv_Title.setText(getString(R.string.intelligent_flat_screen));
        iv_BackArrow = findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);

        try {
            //调整toolbar顶部外边距
            ViewGroup mToolbar = (ViewGroup) findViewById(R.id.tb_Toolbar_takephoneguide);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mToolbar.getLayoutParams();
            // Same offset as the other guide screens: status bar height plus dp_15 as the top
            // margin.
            params.setMargins(0, JGManager.getInstance().getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_15),0,0);
            mToolbar.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        TextView succed_reset = findViewById(R.id.succed_reset);
        succed_reset.setOnClickListener(this);
        initViewpager();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout) {
            finish();
        }else if (v.getId() == R.id.tv_next){
            // Unlike the fragment-based guide, this path has no dewarpingRun check before opening
            // the camera screen.
            if(JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.CAMERA)){
                openTakePhotoAct("first");
                finish();
            }else{

                JGInforTips.getInstance().popPermissionDesc(this,getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_camera));
                // The request code given here is the one onRequestPermissionsResult compares with
                // REQ_CODE.
                JGPermissionManager.getInstance().applyPermission(this,Manifest.permission.CAMERA,REQ_CODE);
            }
        } else if (v.getId() == R.id.succed_reset) {
            // Clears the stored correction, then confirms with a toast, records the event and
            // closes the guide.
            JGKongGlobal.resetImgCorrect();
            ToastUtils.showShort(getString(R.string.reset_send));

            JGEventManager.getInstance().setSendUserEvent1031(getString(R.string.start_take_photo),1);

            finish();
        }
    }
    private void initViewpager() {
        ViewPager vp_guide = findViewById(R.id.mViewpager);// 实例化viewpager
        int[] resImg = getImageRes;// 获取图片
        imageViewList = new ArrayList<>();
        // Builds one page per image; with three images this makes pages 0, 1 and 2.
        for (int i = 0; i < resImg.length; i++) {
            View guideView = View.inflate(this, R.layout.activity_take_phone_page_item, null);
            ImageView image_show = guideView.findViewById(R.id.take_photo_show);// 获取引导图片
            TextView tv_title = guideView.findViewById(R.id.take_photo_title);//标题
            TextView tv_desc = guideView.findViewById(R.id.take_photo_desc);
            image_show.setBackground(getResources().getDrawable(getImageRes[i]));
            tv_title.setText(TitleDesc[i]);
            tv_desc.setText(TextDesc[i]);
            imageViewList.add(guideView);
        }
        // 设置适配器给viewpager添加数据
        PagerAdapter adapter = new JianguokongPagerAdapter(TakePhotoGuideActivity.this, imageViewList);
        vp_guide.setAdapter(adapter);
        // 设置viewpager预加载的页数
        vp_guide.setOffscreenPageLimit(imageViewList.size());
        // 设置当前页改变的监听
        vp_guide.setOnPageChangeListener(new GuidePageChangeListener());
    }
    private void initDot() {
        dotgroup = findViewById(R.id.layout_dot);
        // One slot per page, so every position passed to onPageSelected is a valid index.
        imageViews = new ImageView[imageViewList.size()];  //实例化小圆点的图片数组

        //设置小圆点的布局参数
        LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_6), getResources().getDimensionPixelSize(R.dimen.dp_6));
        param.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0, 0);//参数依次为：距左边，距上边，距右边，距下边的间距
        for (int i = 0; i < imageViewList.size(); i++) {
            imageView = new ImageView(this); //将小圆点的图片对象赋给imageview
            imageViews[i] = imageView; //将小圆点的图片对象的引用赋给对应的图片数组
            // The first dot starts red to match the ViewPager's initial page 0.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.arwen_red_point_bg);    //第一个小圆点默认为选中状态
            } else {
                imageViews[i].setBackgroundResource(R.drawable.arwen_grey_point_bg);
            }
            // If addView fails, the error is only logged and that dot does not appear, although
            // the array still holds it.
            try {
                dotgroup.addView(imageViews[i], param);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            // Every dot is recoloured on each change: for position 2 of 3, dots 0 and 1 turn grey
            // and dot 2 turns red.
            currentViewIndex = position;
            for (int i = 0; i < imageViews.length; i++) {
                if (currentViewIndex == i) {
                    imageViews[currentViewIndex].setBackgroundResource(R.drawable.arwen_red_point_bg);
                }else {
                    imageViews[i].setBackgroundResource(R.drawable.arwen_grey_point_bg);
                }
            }
        }
    }

    /**
     * Set when the activity is constructed and reset on each onResume.
     */
    private long startTime = System.currentTimeMillis();
    private long duration = 0;


    @Override
    public void onResume() {
        startTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The time in milliseconds from the last onResume to this pause; each pause overwrites it.
        duration = System.currentTimeMillis() - startTime;
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
        if(requestCode == REQ_CODE){
            // 0 is PERMISSION_GRANTED, and one result is expected because one permission was
            // requested; a denial leaves the screen open.
            if(grantResults.length == 1 && grantResults[0] == 0){
                openTakePhotoAct("first");
                finish();
            }
        }
    }

    /**
     * Passes the startup action to TakePhotoNewActivity as the "startUpAction" extra.
     */
    private void openTakePhotoAct(String startUpAction) {

        Bundle bundle = new Bundle();
        bundle.putString("startUpAction",startUpAction);
        IntentUtils.getInstence().intent(TakePhotoNewActivity.class, bundle);

    }
}
