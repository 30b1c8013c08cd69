/*
 * Shows a detail page for one theme chosen by the "title" intent extra. The page has a swipeable
 * pager of that theme's preview images with a row of page dots, a description, a background and an
 * apply button. initView reads the intent and calls initData, which picks the image set and texts
 * and checks whether the theme is already the device's current one; the pager pages and dots are
 * then built from img_group. Pressing apply asks JGArwenManager to send the theme and shows a
 * loading dialog. A MSG_THEME_CHANGE event arriving over EventBus confirms the change: it marks
 * the button applied, opens ArwenWallInfoActivity and closes this screen.
 */
package com.solreren.funcontrol.activity.arwen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solreren.bean.ArwenTitleInfoBean;
import com.solreren.config.JGStringConfig;
import com.solreren.config.events.JGKongData;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.fragment.adapter.JianguokongPagerAdapter;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArwenTitleInfoActivity extends BaseActivity implements View.OnClickListener{

	private JianguokongPagerAdapter adapter;
	private ViewPager mViewpager;
	/**
	 * Theme name from the intent; it selects the branch in initData and is the value passed to
	 * setSendTheme.
	 */
	String title="";
	private int img=0;
	private List<ArwenTitleInfoBean> titleImages = new ArrayList<>(); 
	/**
	 * Preview image resource ids; initData replaces this with a two- or three-entry set, and its
	 * length sets how many beans, pager pages and dots are built.
	 */
	private int img_group[]=new int[3];
	private List<View> viewList=new ArrayList<View>();
	private TextView title_introduce,apply_title;
	/**
	 * One dot per pager page, indexed like viewList, so a page position from the pager indexes it
	 * directly.
	 */
	private ImageView[] imageViews;
	private ViewGroup dotgroup;
	/**
	 * Three captions paired by index with img_group in the bean loop; a three-image theme uses all
	 * of them, a two-image theme only the first two.
	 */
	String[] TextDesc;
	private ImageView parent_bg;
	/**
	 * True when the shown theme equals the device's current theme; it decides the apply button
	 * state and is set again when a change event arrives.
	 */
	private boolean isSel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arwen_titleinfo);
		// EventBus rejects a second registration of the same subscriber, so the check keeps this
		// from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Loaded before initView because the bean loop there indexes into these captions.
		TextDesc = new String[]{getResources().getString(R.string.time_tv),getResources().getString(R.string.weather_tv),getResources().getString(R.string.message_board)};

		initView();
	}

	private void initView(){
		ImmersionBar.with(this).statusBarDarkFont(false,0.2f).init();
		LinearLayout backLayout=(LinearLayout)findViewById(R.id.back_layout);
		if(null != backLayout)
			backLayout.setOnClickListener(this);

		// Pushes the toolbar down by 15dp plus the status bar height so it sits below the
		// immersive status bar; a missing view or params of another type only prints the stack
		// trace.
		try {//沉浸式处理
			ViewGroup mTitleBar=findViewById(R.id.tb_Toolbar_white);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
			layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(),0, 0);
			mTitleBar.setLayoutParams(layoutParams);
		}catch (Exception e){
			e.printStackTrace();
		}

		TextView titleView=(TextView)findViewById(R.id.tv_Title);
		titleView.setOnClickListener(this);

		// With no extra this is null; initData calls equals on the constants, so null simply
		// matches no branch.
		title=getIntent().getStringExtra("title");
		img=getIntent().getIntExtra("img", 0);
		
		apply_title = (TextView)findViewById(R.id.apply_title);
		apply_title.setOnClickListener(this);
		
		title_introduce = (TextView)findViewById(R.id.title_introduce);
		parent_bg = (ImageView)findViewById(R.id.parent_bg);
		

		// Must run before the loops below because it replaces img_group, and after the views above
		// are found because it writes to apply_title, title_introduce and parent_bg.
		initData();
		
		titleView.setText(title);
		RecyclerView.LayoutManager manager=null;
		manager=new LinearLayoutManager(this);
		((LinearLayoutManager) manager).setOrientation(LinearLayoutManager.HORIZONTAL);//横向
		titleImages.clear();
		for(int i=0;i<img_group.length;i++){
			ArwenTitleInfoBean bean = new ArwenTitleInfoBean();
			bean.setImage(img_group[i]);
			bean.setTitle(TextDesc[i]);
			bean.setSel(false);
			titleImages.add(bean);
		}
		mViewpager=(ViewPager)findViewById(R.id.mViewpager);
		// Pages get a 3:2 width-to-height ratio using integer division: a 1080 px width gives
		// 1080/3*2 = 720 px, while 1000 px gives 333*2 = 666 px.
		int width=getWindowManager().getDefaultDisplay().getWidth();
		int height=width/3*2;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		mViewpager.setLayoutParams(params);

		for(int i=0;i<img_group.length;i++){
			View view=View.inflate(this, R.layout.activity_arwen_pageimage,null);
			RoundedImageView mImageView=(RoundedImageView)view.findViewById(R.id.changepageImage);
			mImageView.setCornerRadius(32);
			mImageView.setImageResource(img_group[i]);
			LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(width, height);
			mImageView.setLayoutParams(layoutParams2);
			viewList.add(view);
		}
		
		adapter  = new JianguokongPagerAdapter(this, viewList);
		mViewpager.setAdapter(adapter);
		// Keeps the dot row in step with the visible page.
		mViewpager.setOnPageChangeListener(new GuidePageChangeListener());
		initDot();

	}

	private void initData() {
		// Each branch matches one theme name, sets its images, description and background, and
		// sets isSel only if the current theme is the matching THEME_ constant. If no branch
		// matches, img_group keeps its initial three-slot array.
		if (JGArwenManager.DEFAULT.equals(title)) {
			img_group=getdefaultRes();
			title_introduce.setText(R.string.default_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_def);
			if (JGArwenManager.THEME_DEFAULT.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.NEON.equals(title)) {
			img_group=getneonRes();
			title_introduce.setText(R.string.neon_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_NEON.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.FUTURISM.equals(title)) {
			img_group=getfutureRes();
			title_introduce.setText(R.string.stream_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_futur);
			if (JGArwenManager.THEME_FUTURE.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.GARDEN.equals(title)) {
			img_group = getGardenRes();
			title_introduce.setText(R.string.garden_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_garden_);
			if (JGArwenManager.THEME_GARDEN.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.LANDSCAPE.equals(title)) {
			img_group = getLandscapeRes();
			title_introduce.setText(R.string.landscape_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_LANDSCAPE.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.ADVENTURE.equals(title)) {
			img_group = getAdventureRes();
			title_introduce.setText(R.string.adventure_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_ADVENTURE.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.DOODLE.equals(title)) {
			img_group = getDoodleRes();
			title_introduce.setText(R.string.doodle_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_DOODLE.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.MICRO3D.equals(title)) {
			img_group = getMicro3dRes();
			title_introduce.setText(R.string.micro3d_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_MICRO3D.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		} else if (JGArwenManager.FLOWER_MOON_DREAM.equals(title)) {
			img_group = getflowerMoonDreamRes();
			title_introduce.setText(R.string.flower_moon_dream_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_FLOWER_MOON_DREAM.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		}else if (JGArwenManager.CAT_METEOR_SHOWER.equals(title)) {
			img_group = getCatMeteorShowerRes();
			title_introduce.setText(R.string.cat_meteor_shower_desc);
			parent_bg.setImageResource(R.mipmap.theme_bg_neon);
			if (JGArwenManager.THEME_CAT_METEOR_SHOWER.equals(JGArwenManager.getInstance().getTheme())) {
				isSel = true;
			}
		}

		// An applied theme gets a disabled, dimmed button so it cannot be sent again; otherwise
		// the button offers to apply it.
		if(isSel) {
			apply_title.setText(getResources().getString(R.string.applied));
			apply_title.setEnabled(false);
			apply_title.setBackground(getResources().getDrawable(R.drawable.white10_bg_r24));
			apply_title.setTextColor(getResources().getColor(R.color.white40));
		} else {
			apply_title.setText(getResources().getString(R.string.apply_this_theme));
			apply_title.setEnabled(true);
			apply_title.setBackground(getResources().getDrawable(R.drawable.white20_bg_r24));
		}
	}

	/**
	 * Bound to the main looper so the dialog is closed on the UI thread; any message it gets just
	 * dismisses the loading dialog.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
		}
	};

	/**
	 * Each of these builders returns a new array, and in every set the last image is the one
	 * getLocationImg returns for that theme.
	 */
	private int[] getdefaultRes() {
		int[] img_group={R.mipmap.arwen_time_bg,R.mipmap.arwen_air_bg,R.mipmap.arwen_info_icon};
		return img_group;
	}

	private int[] getneonRes() {
		int[] img_group={R.mipmap.neon_click_bg,R.mipmap.neon_air_bg,R.mipmap.neon_info_bg};
		return img_group;
	}

	private int[] getfutureRes() {
		int[] img_group={R.mipmap.stream_click_bg,R.mipmap.stream_air_bg,R.mipmap.stream_info_bg};
		return img_group;
	}

	private int[] getGardenRes() {
		int[] img_group={R.mipmap.garden_clock_bg,R.mipmap.garden_air_bg,R.mipmap.garden_info_bg};
		return img_group;
	}
	
	/**
	 * From here on each set has two images, so the pager shows two pages and two dots.
	 */
	private int[] getLandscapeRes() {
		int[] img_group={R.mipmap.landscape_clock_bg,R.mipmap.landscape_info_bg};
		return img_group;
	}
	
	private int[] getAdventureRes() {
		int[] img_group={R.mipmap.adventure_time_bg,R.mipmap.adventure_infor_bg};
		return img_group;
	}
	
	private int[] getDoodleRes() {
		int[] img_group={R.mipmap.dood_clock_bg,R.mipmap.dood_infor_bg};
		return img_group;
	}
	
	private int[] getMicro3dRes() {
		int[] img_group={R.mipmap.micro3d_clock_bg,R.mipmap.micro3d_infor_bg};
		return img_group;
	}

	private int[] getflowerMoonDreamRes() {
		int[] img_group={R.mipmap.flower_moon_dream_bg1,R.mipmap.flower_moon_dream_bg2};
		return img_group;
	}

	private int[] getCatMeteorShowerRes() {
		int[] img_group={R.mipmap.cat_meteor_shower_bg1,R.mipmap.cat_meteor_shower_bg2};
		return img_group;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_layout || id == R.id.tv_Title) {
			finish();
		} else if (id == R.id.apply_title) {
			// When canRunArwen returns false, nothing further happens here.
			if(JGInforTips.getInstance().canRunArwen(v.getContext(),"", 1)){
				// A false result means the device did not take the theme, so an upgrade dialog is
				// shown instead of the loading dialog.
				if (JGArwenManager.getInstance().setSendTheme(title)) {
					showLoading();
					// The delayed message closes the loading dialog after 3000 ms if no
					// confirmation event has closed it first; either path may dismiss it.
					handler.sendMessageDelayed(handler.obtainMessage(),3000);
				} else {
					//设备不支持显示升级提示
					JGInforTips.getInstance().showDialogUpdate(v.getContext());
				}
			}
		}
	}

	/**
	 * 初始化圆点
	 */
	private void initDot() {
		// Clears any earlier dots, then adds one 6dp dot per page with a 5dp left margin, sharing
		// one LayoutParams; the first dot starts selected to match page 0.
		dotgroup = (ViewGroup) findViewById(R.id.layout_dot);
		dotgroup.removeAllViews();
		imageViews = new ImageView[viewList.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.dp_6), this.getResources().getDimensionPixelSize(R.dimen.dp_6));
		layoutParams.setMargins(this.getResources().getDimensionPixelSize(R.dimen.dp_5), 0, 0, 0);
		for (int i = 0; i < viewList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.mipmap.dot_sel_white);
			}else {
				imageViews[i].setBackgroundResource(R.mipmap.dot_nor_white);
			}
			try {
				// A failed add prints the stack trace and the loop goes on to the next dot.
				dotgroup.addView(imageViews[i], layoutParams);
			} catch (Exception e) {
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
			// When the loop ends, the dot at position is selected and every other dot is normal;
			// any exception is printed rather than thrown.
			try {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.mipmap.dot_sel_white);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.mipmap.dot_nor_white);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Priority 10 puts this subscriber ahead of lower-priority subscribers to the same event, and
	 * delivery is on the main thread because it changes views.
	 */
	@Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
	public void onJGKongEventGet(JGKongData event){
		// Only the theme-change event is handled; it is the confirmation that the apply request
		// took effect.
		if(JGStringConfig.MSG_THEME_CHANGE.equals(event.getEventName())){
			dismissLoading();
			isSel = true;
			apply_title.setText(getResources().getString(R.string.applied));
			apply_title.setEnabled(false);
			apply_title.setBackground(getResources().getDrawable(R.drawable.white10_bg_r24));
			apply_title.setTextColor(getResources().getColor(R.color.white40));

			// Opens the info page with its page id and the current theme's info image.
			Intent info = new Intent(this, ArwenWallInfoActivity.class);
			info.putExtra("pageId",JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_INFO));
			info.putExtra("img",getLocationImg());
			startActivity(info);
			finish();
			// Unregisters at once so no further events reach this finishing screen; the
			// isRegistered check in onDestroy then skips a second unregister.
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Maps the device's current theme to that theme's info image, matching the last entry of each
	 * image set above; the default theme and any unmatched value fall through to arwen_info_icon.
	 */
	public int getLocationImg() {
		String theme = JGArwenManager.getInstance().getTheme();
		if (JGArwenManager.THEME_NEON.equals(theme)) {
			return R.mipmap.neon_info_bg;
		} else if (JGArwenManager.THEME_FUTURE.equals(theme)) {
			return R.mipmap.stream_info_bg;
		} else if (JGArwenManager.THEME_GARDEN.equals(theme)) {
			return R.mipmap.garden_info_bg;
		} else if (JGArwenManager.THEME_LANDSCAPE.equals(theme)) {
			return R.mipmap.landscape_info_bg;
		} else if (JGArwenManager.THEME_ADVENTURE.equals(theme)) {
			return R.mipmap.adventure_infor_bg;
		} else if (JGArwenManager.THEME_DOODLE.equals(theme)) {
			return R.mipmap.dood_infor_bg;
		} else if (JGArwenManager.THEME_MICRO3D.equals(theme)) {
			return R.mipmap.micro3d_infor_bg;
		} else if (JGArwenManager.THEME_FLOWER_MOON_DREAM.equals(theme)) {
			return R.mipmap.flower_moon_dream_bg2;
		} else if (JGArwenManager.THEME_CAT_METEOR_SHOWER.equals(theme)) {
			return R.mipmap.cat_meteor_shower_bg2;
		} else {
			return R.mipmap.arwen_info_icon;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because the event handler may already have unregistered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void showLoading(){
		JGInforTips.getInstance().showLoading(this, getString(R.string.syncing), false);
	}

	private void dismissLoading(){
		JGInforTips.getInstance().dismissLoading();
	}
}
