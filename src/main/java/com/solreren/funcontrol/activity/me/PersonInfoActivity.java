/*
 * Shows and edits the user's profile on one screen: avatar, nickname, gender, birthday and area.
 * initData reads every value from SPUtils preferences into fields and views. Gender, birthday and
 * area edits open popups whose confirm handlers put the choice into the UserInfoBean from
 * JGMeManager and call updatePersonInfoMsg. A non-cancelable progress dialog stays up until an
 * EventBus JGKongData success or failure event dismisses it and reloads from preferences. An
 * avatar change runs through the media picker, the clip activity, a 150x150 JPEG encode and an
 * OOSUpload, and the returned URL is stored as the new avatar.
 */
package com.solreren.funcontrol.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelor.jgupload.OOSUpload;
import com.solreren.base.ToastUtils;
import com.solreren.bean.UserInfoBean;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGManager;
import com.solreren.manager.JGMeManager;
import com.solreren.uicommon.manager.JGPermissionManager;
import com.solreren.uicommon.utils.AddressPopup;
import com.solreren.uicommon.utils.ChoiceAreaPop;
import com.solreren.uicommon.utils.CustomDatePicker;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.barutils.ImmersionBar;
import com.solreren.uicommon.view.ProgressDialog;
import com.wlf.mediapick.MediaPicker;
import com.wlf.mediapick.entity.MediaEntity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: 个人信息activity
 **/
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    //标题
    private TextView tv_Title;
    //返回按钮
    private ImageView iv_BackArrow;

    /**
     * Filled by Glide from a stored avatar URL, or from headImg when a built-in head is chosen by
     * event.
     */
    private ImageView iv_head;

    /**
     * area_tv is only looked up inside initData, so it stays null until initData has run once.
     */
    private TextView sex_tv, birthday_tv, name_tv, area_tv;

    // 日期选择器
    CustomDatePicker customDatePicker;

    // 外部存储器读写权限
    private static final int EXTERNAL_STORAGE_REQUESTCODE = 11;
    /**
     * Request code given to the clip activity; its RESULT_OK result carries the clipped image URI
     * that gets uploaded.
     */
    private static final int PICK_PHOTO = 102;


    /**
     * Working copies of the profile values loaded by initData; an empty string means nothing is
     * stored.
     */
    private String birthday = "", address = "", avatar = "";
    /**
     * Index into headImg, so it must stay in the range 0 to 6.
     */
    private int headIndex = 0;
    private String nickname = "";
    private int selh = 0;
    /**
     * 0 means unset, 1 man and 2 woman, matching getSex and setGender.
     */
    private int gender = 0;
    private String account = "";
    /**
     * Created lazily by showDialog and then reused for every later edit.
     */
    private ProgressDialog mProgressDialog;
    private int userId = 0;
    /**
     * Seven built-in head drawables picked by headIndex; slot 0 is the same unlogin image Glide
     * uses as placeholder.
     */
    private int[] headImg = {R.mipmap.unlogin, R.mipmap.cat_head, R.mipmap.dog_head, R.mipmap.ye_head, R.mipmap.cloud_head, R.mipmap.orange_head, R.mipmap.hot_head};

    /**
     * Registers before the views are built so that update and head events are received for the
     * whole life of the screen; onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    /**
     * Binds the toolbar and the row views, then calls initData last, because initData writes into
     * the text views bound here.
     */
    private void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        tv_Title = (TextView) findViewById(R.id.tv_Title);
        tv_Title.setText(getString(R.string.person_info_title));
        // 让标题居左
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) tv_Title.getLayoutParams();
        // OR-ing keeps any vertical gravity bits already set and only adds left alignment.
        layoutParams.gravity |= Gravity.LEFT;
        iv_BackArrow = (ImageView) findViewById(R.id.iv_BackArrow);
        iv_BackArrow.setImageResource(R.mipmap.arrow_left_black);
        LinearLayout back_layout_icon = (LinearLayout) findViewById(R.id.back_layout_icon);
        back_layout_icon.setOnClickListener(this);
        // 适配刘海
        try {
            // Top margin is dp_15 plus the status bar height so the toolbar clears the bar; if the
            // params are not LinearLayout.LayoutParams the cast throws and the default layout
            // stays.
            ViewGroup toolbarIcon = (ViewGroup) findViewById(R.id.tb_Toolbar_icon);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toolbarIcon.getLayoutParams();
            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_15) + JGManager.getInstance().getStatusBarHeight(), 0, 0);
            toolbarIcon.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_head = findViewById(R.id.iv_head);
        sex_tv = findViewById(R.id.sex_tv);
        birthday_tv = findViewById(R.id.birthday_tv);
        // 添加点击事件
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.head_layout).setOnClickListener(this);
        findViewById(R.id.birthday_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        name_tv = findViewById(R.id.name_tv);
        findViewById(R.id.area_layout).setOnClickListener(this);
        initData();
    }

    /**
     * Overwrites every in-memory field from preferences, including gender, birthday and address
     * already changed by a picker, so the screen always ends up showing what is stored. Each cast
     * assumes the key was stored with the same type as its default.
     */
    private void initData() {
        avatar = (String) SPUtils.get(JGStringConfig.MSG_AVATAR, "");
        account = (String) SPUtils.get(JGStringConfig.MSG_ACCOUNT, "");
        headIndex = (int) SPUtils.get(JGStringConfig.MSG_HEADINDEX, 0);
        nickname = (String) SPUtils.get(JGStringConfig.MSG_NIKENAME, "");
        birthday = (String) SPUtils.get(JGStringConfig.MSG_BIRTHDAY, "");
        gender = (int) SPUtils.get(JGStringConfig.MSG_GENDER, 0);
        address = (String) SPUtils.get(JGStringConfig.MSG_ADDRESS, "");
        area_tv = findViewById(R.id.area_tv);
        birthday_tv.setText(birthday);
        name_tv.setText(nickname);
        sex_tv.setText(getSex(gender));
        area_tv.setText(address);
        setHeadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the clicked view id; each edit branch either opens another screen or a popup.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout_icon) {
            finish();
        } else if (v.getId() == R.id.head_layout) {// 修改头像
            // With read permission, the picker opens for one item of media type 1 and returns to
            // onActivityResult under SELECT_RESULT_CODE; without it, an explanation dialog is
            // shown and the permission requested, and onRequestPermissionsResult picks up from
            // there.
            if (JGPermissionManager.getInstance().hasThisPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                MediaPicker.create(this)   //必须。需要上下文
                        .setMaxPickNum(1)
                        .setMediaType(1)
                        .forResult(JGStringConfig.SELECT_RESULT_CODE);   //使用Intent跳转相册，注意获取返回值时匹配相同的RequestCode。
            } else {
                JGInforTips.getInstance().popPermissionDesc(PersonInfoActivity.this,
                        getResources().getString(R.string.permission_desc_title),getResources().getString(R.string.permission_desc_camera));

                JGPermissionManager.getInstance().applyPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE, EXTERNAL_STORAGE_REQUESTCODE);
            }
        } else if (v.getId() == R.id.birthday_layout) {// 修改生日
            initDatePicker(birthday_tv);
        } else if (v.getId() == R.id.sex_layout) {// 修改性别
            setGender();
        } else if (v.getId() == R.id.name_layout) {// 修改昵称
            // Nickname is edited in SetNameActivity under request code 1, with the current
            // nickname passed as the "name" extra.
            Intent intent = new Intent(this, SetNameActivity.class);
            intent.putExtra("name", nickname);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.area_layout) {// 修改地址
            setAddress();
        }
    }

    /**
     * The explanation dialog is dismissed for every result; only a grant of the first permission
     * for EXTERNAL_STORAGE_REQUESTCODE opens the same picker as onClick, and a denial leaves the
     * screen as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JGInforTips.getInstance().disMissPermissionDescDialog();
        // 读取外部存储权限已授予
        if (requestCode == EXTERNAL_STORAGE_REQUESTCODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            JGInforTips.getInstance().disMissPermissionDescDialog();
            MediaPicker.create(this)   //必须。需要上下文
                    .setMaxPickNum(1)
                    .setMediaType(1)
                    .forResult(JGStringConfig.SELECT_RESULT_CODE);   //使用Intent跳转相册，注意获取返回值时匹配相同的RequestCode。
        }
    }

    /**
     * Chains the avatar flow: the picker result starts the clip activity, and the clip result is
     * uploaded. A null Intent stops handling for every request code, so a cancelled pick does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 1 && resultCode == 3) {
            data.getStringExtra("result");
        } else if (requestCode == JGStringConfig.SELECT_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            MediaPicker.preload(this);//不想预加载，请注释此句
            //获取媒体结果数据。单选模式下为数据为1。
            List<MediaEntity> list = MediaPicker.obtainMediaResults(data);
            // In single-pick mode only the first entry is used; its path is parsed as a URI and
            // passed to the clip activity with PICK_PHOTO.
            if (list != null && list.size() > 0) {
                HeadImageClipImageActivity.goToClipActivity(PersonInfoActivity.this, Uri.parse(list.get(0).getPath()), PICK_PHOTO, 1);
            }
        } else if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {// 剪切
            // The clipped URI is encoded by getImageByte into a 150x150 JPEG before uploading
            // under the "jmgoapp/user/avatar/" prefix; the dialog stays up until one of the two
            // callbacks runs.
            showDialog();
            OOSUpload uploadUtil = new OOSUpload();
            uploadUtil.uploadData(getApplicationContext(), getImageByte(data.getData()), JGNetAddress.HOST_GET_OSSTOKEN, "jmgoapp/user/avatar/", true, new OOSUpload.UploadCallback() {
                @Override
                public void onSuccess(final String url) {
                    // The upload callbacks post their UI work through runOnUiThread rather than
                    // touching views directly.
                    PersonInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // Saving under MSG_AVATAR makes setHeadImage prefer this URL over
                            // MSG_WXHEADURL on every later load.
                            SPUtils.put(JGStringConfig.MSG_AVATAR, url);
                            // The upload can finish after the screen has closed, so Glide is only
                            // started while the activity is alive.
                            if (!ImageUtil.isDestroy(PersonInfoActivity.this)) {
                                Glide.with(PersonInfoActivity.this)
                                        .load(url)
                                        .placeholder(R.mipmap.unlogin)
                                        .error(R.mipmap.unlogin)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(iv_head);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String errorMsg) {
                    PersonInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            ToastUtils.showShort(PersonInfoActivity.this.getString(R.string.net_exception));
                        }
                    });
                }
            });
        }
    }

    /**
     * Priority 100 on the main thread. Success and failure of a profile update are handled alike:
     * both close the dialog and reload from preferences, so a rejected edit reverts the view to
     * stored values.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onJGKongEventGet(JGKongData jgKongData) {
        if (JGStringConfig.MSG_ME_HEAD.equals(jgKongData.getEventName())) {
            Object objData = jgKongData.getData();
            if (null != objData) {
                // The payload is unboxed, so a head event must carry an Integer between 0 and 6.
                final int headidx = (int) objData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        headIndex = headidx;
                        SPUtils.put(JGStringConfig.MSG_HEADINDEX, headIndex);
                        ImageUtil.loadSrc(iv_head, headImg[headIndex]);
                    }
                });
            }
        } else if (JGStringConfig.MSG_ME_UPDATEPERSON_INFO.equals(jgKongData.getEventName())) {
            dismissDialog();
            initData();
        } else if (JGStringConfig.MSG_ME_UPDATEPERSON_INFO_FAIL.equals(jgKongData.getEventName())) {
            dismissDialog();
            initData();
        }
    }

    /**
     * 功能描述: 出生日期
     **/
    private void initDatePicker(final TextView birthday_tv) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String time = df.format(new Date());
            String data = birthday;
            // The dash form is written back into the field, so later updates send it instead of
            // the comma form.
            birthday = birthday.replaceAll(",", "-");
            if (!"".equals(birthday) && birthday != null) {
                data = birthday + JGMeManager.getInstance().ADDDATA;
            }
            // Runs on confirm: stores the chosen time, copies it into the shared bean and sends
            // the update; the dialog waits for the update event.
            CustomDatePicker.ResultHandler handler = new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String time) {
                    showDialog();
                    birthday = time;
                    UserInfoBean userInfoBean = JGMeManager.getInstance().getUserInfoBean();
                    userInfoBean.setBirthday(birthday);
                    JGMeManager.getInstance().updatePersonInfoMsg(userInfoBean);
                }
            };
            customDatePicker = new CustomDatePicker(PersonInfoActivity.this, handler, JGMeManager.getInstance().INITDATA, time);
            customDatePicker.showSpecificTime(false);// 不显示时和分
            customDatePicker.setIsLoop(false); // 不允许循环滚动
            if ("".equals(data)) {
                customDatePicker.show(time);
            } else {
                customDatePicker.show(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述: 设置性别
     **/
    public void setGender() {
        // The choice is matched against the same localized strings shown in the popup: man gives
        // 1, women gives 2. Any other text leaves gender unchanged, yet the update is still sent.
        String[] data = new String[]{getString(R.string.man), getString(R.string.women)};
        ChoiceAreaPop choiceAreaPop = new ChoiceAreaPop(PersonInfoActivity.this);
        choiceAreaPop.setData(data);
        choiceAreaPop.showAtLocation(sex_tv, Gravity.BOTTOM, 0, 0);
        choiceAreaPop.setOnConfirm(new ChoiceAreaPop.OnConfirm() {
            @Override
            public void confirmSex(String content) {
                showDialog();
                if (content.equals(getString(R.string.man))) {
                    gender = 1;
                } else if (content.equals(getString(R.string.women))) {
                    gender = 2;
                }
                UserInfoBean userInfoBean = JGMeManager.getInstance().getUserInfoBean();
                userInfoBean.setGender(gender);
                JGMeManager.getInstance().updatePersonInfoMsg(userInfoBean);
            }
        });
    }

    /**
     * 功能描述: 设置地址
     **/
    public void setAddress() {
        AddressPopup addressPopup = new AddressPopup(PersonInfoActivity.this);
        addressPopup.setData();
        addressPopup.setOnConfirm(new AddressPopup.OnConfirm() {
            @Override
            public void confirm(String province, String city, String dis) {
                showDialog();
                address = city + dis;
                UserInfoBean userInfoBean = JGMeManager.getInstance().getUserInfoBean();
                userInfoBean.setAddress(address);
                JGMeManager.getInstance().updatePersonInfoMsg(userInfoBean);
            }
        });
        addressPopup.showAtLocation(area_tv, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps 1 and 2 to the localized labels; 0 or any other value gives an empty string.
     */
    private String getSex(int gender) {
        String sex = "";
        if (gender == 1) {
            sex = getString(R.string.man);
        } else if (gender == 2) {
            sex = getString(R.string.women);
        }
        return sex;
    }

    @Override
    protected void onDestroy() {
        MediaPicker.clearCache(this);//清除缓存
        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_ME_UPDATEPERSON_INFO));
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale; when parsing fails, the current time
     * returned by new Date() is kept.
     */
    public static Date StringToDate(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date birthday = new Date();
        try {
            birthday = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return birthday;
    }

    /**
     * An uploaded avatar (MSG_AVATAR) wins over MSG_WXHEADURL. When both are empty, Glide is given
     * an empty string and ends on the unlogin error drawable.
     */
    private void setHeadImage() {
        String chgAvatar = (String) SPUtils.get(JGStringConfig.MSG_AVATAR, "");
        String avatar = (String) SPUtils.get(JGStringConfig.MSG_WXHEADURL, "");
        if (!TextUtils.isEmpty(chgAvatar)) {
            avatar = chgAvatar;
        }
        if (ImageUtil.isDestroy(this)){
            return ;
        }
        Glide.with(this)
                .load(avatar)
                .placeholder(R.mipmap.unlogin)
                .error(R.mipmap.unlogin)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_head);
    }

    /**
     * Decodes the whole image and then draws it stretched into a 150x150 ARGB canvas, without
     * keeping the aspect ratio; a 1080x720 photo becomes 150x150. It then encodes JPEG at quality
     * 100. Any IOException leaves the result null.
     */
    private byte[] getImageByte(Uri imageData){
        byte[] result = null;
        Bitmap sourceBitmap = null;
        Bitmap targetBitmap = null;
        try {
            ContentResolver resolver = getContentResolver();
            InputStream in = resolver.openInputStream(imageData);
            try {
                sourceBitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            int size = 150;
            targetBitmap = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, size,size), null);
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            result = bos.toByteArray();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns a picked image Intent into a filesystem path; from SDK 19 on, document URIs need the
     * DocumentsContract route.
     */
    private String getImagePath(Intent data) {
        //4.4版本以后图片的URI是新的方式，要用DocumentsContract类来处理
        if (Build.VERSION.SDK_INT >= 19) {
            return getImagePathOnKitKat(data);
        } else {
            return getImagePathBeforeKitKat(data);
        }
    }

    /**
     * For the media documents authority, the part after the colon of a document id like "image:42"
     * becomes the selection "_id=42" on external images. For downloads, the whole id is parsed as
     * a long and appended. Plain content URIs are queried directly, file URIs give their path, and
     * anything else returns null.
     */
    private String getImagePathOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) { // 如果是document类型的uri，通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];     // 解析出文件的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content: //downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) { // 如果uri是content类型，普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {// 如果uri是file类型，直接获取图片的path
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private String getImagePathBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = getImagePath(uri, null);
        return imagePath;
    }

    // 数据库查询path
    private String getImagePath(Uri uri, String selection) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return imagePath;
    }
    /**
     * Non-cancelable so the user waits for the update event; the isShowing check stops a second
     * show when another edit starts before the first finishes.
     */
    private void showDialog(){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this,"");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both update events
     * and upload callbacks can call it freely.
     */
    private void dismissDialog(){
        if (null !=  mProgressDialog && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
