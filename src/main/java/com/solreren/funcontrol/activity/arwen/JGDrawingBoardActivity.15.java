package com.solreren.funcontrol.activity.arwen;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.bean.ImageGroup;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperAdapter;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.IItemTouchHelperViewHolder;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.uicommon.view.DecalView;
import com.solreren.uicommon.view.DiyTextViews;
import com.solreren.uicommon.view.JGLayerPopu;
import com.wlf.mediapick.MediaPicker;
import java.util.List;

/**
 * @ClassName: JGDrawingBoardActivity
 * @Description: 画板
 */
public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    private DecalView drawing_broad;
    private boolean replaceing = false;  //判断状态 当前是替换图片或音乐或视频

    private float proportion;
    private long beginTime;  //启动activity时间

    private JGLayerPopu jgLayerPopu;

    private boolean isOldArwen;

    @Override
    public void wifiStateChange(boolean isConnected) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the explanation dialog that clickReplace shows just before requesting the
        // permission.
        JGInforTips.getInstance().disMissPermissionDescDialog();
    }

    /**
     * @Description: 获取数据上传服务器 （用户事件 1044）
     */
    private void sendEvent1044(boolean isTamp0) {
        String templateId = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("templateId")) {
            templateId = getIntent().getExtras().getString("templateId");
        }
        // Event 1040 is sent with the template id from the intent before isTamp0 can clear it. The
        // duration is in whole seconds, so 95,400 ms gives "95".
        JGEventManager.setSendUserEvent1040(templateId, (System.currentTimeMillis() - beginTime) / 1000 + "");


        // Clearing the id only after event 1040 means only event 1044 loses the template id.
        if (isTamp0) {
            templateId = "";
        }

        String styleId = "";
        String elementNum = "";
        int weatherNum = 0;
        int timeNum = 0;
        int pictureNum = 0;
        int videoNum = 0;
        int effectNum = 0;
        int motieNum = 0;
        int paintingNum = 0;
        int musicNum = 0;
        int otherNum = 0;
        int wordNum = 0;
        List<ImageGroup> mDecalImageGroupList = drawing_broad.getmDecalImageGroupList();
        // A null or empty board still sends event 1044, with empty style and element strings and a
        // count of 0.
        if (mDecalImageGroupList == null || mDecalImageGroupList.isEmpty()) {
            JGEventManager.setSendUserEvent1044(templateId, styleId, elementNum, 0);
            return;
        }

        // styleId joins each group's style, plus its frame style when it has one, with commas in
        // list order. Styles A (frame F) and B give "A,F,B".
        for (ImageGroup imageGroup : mDecalImageGroupList) {
            if (TextUtils.isEmpty(styleId)) {
                styleId = imageGroup.getStyle();
                if (!TextUtils.isEmpty(imageGroup.getFrameStyle())) {
                    styleId = styleId + "," + imageGroup.getFrameStyle();
                }
            } else {
                styleId = styleId + "," + imageGroup.getStyle();
                if (!TextUtils.isEmpty(imageGroup.getFrameStyle())) {
                    styleId = styleId + "," + imageGroup.getFrameStyle();
                }
            }

            // Types other than 1 to 9 and 888 fall into no bucket, but they still count toward the
            // list size sent at the end.
            switch (imageGroup.getType()) {
                case 1:
                    //天气
                    weatherNum++;
                    break;
                case 2:
                    timeNum++;
                    break;
                case 3:
                    pictureNum++;
                    break;
                case 4:
                    videoNum++;
                    break;
                case 5:
                    effectNum++;
                    break;
                case 6:
                    motieNum++;
                    break;
                case 7:
                    paintingNum++;
                    break;
                case 8:
                    musicNum++;
                    break;
                case 9:
                    otherNum++;
                    break;
                case 888:
                    wordNum++;
                    break;
                default:
                    break;
            }
        }

        // Entries are appended in a fixed order: weather, time, picture, video, effect, sticker,
        // word, painting, music, other. Only the weather entry starts without a comma, so with no
        // weather the string begins with one, for example ",2个图片".
        if (weatherNum > 0) {
            elementNum = weatherNum + "个天气";
        }

        if (timeNum > 0) {
            elementNum = elementNum + "," + timeNum + "个时钟";
        }

        if (pictureNum > 0) {
            elementNum = elementNum + "," + pictureNum + "个图片";
        }

        if (videoNum > 0) {
            elementNum = elementNum + "," + videoNum + "个视频";
        }

        if (effectNum > 0) {
            elementNum = elementNum + "," + effectNum + "个特效";
        }

        if (motieNum > 0) {
            elementNum = elementNum + "," + motieNum + "个贴纸";
        }

        if (wordNum > 0) {
            elementNum = elementNum + "," + wordNum + "个文字";
        }

        if (paintingNum > 0) {
            elementNum = elementNum + "," + paintingNum + "个艺术";
        }

        if (musicNum > 0) {
            elementNum = elementNum + "," + musicNum + "个音乐";
        }

        if (otherNum > 0) {
            elementNum = elementNum + "," + otherNum + "个其他";
        }

        // The last argument is the whole list size, including types not counted above.
        JGEventManager.setSendUserEvent1044(templateId, styleId, elementNum, mDecalImageGroupList.size());
    }

    //创建创建DiyTextView
    private DiyTextViews createDiyTextViews(boolean isEdit, ArwenComponentExt ac) {
        DiyTextViews diyTextViews = new DiyTextViews(JGDrawingBoardActivity.this);
        // The font asset must exist as the font name plus ".ttf".
        diyTextViews.setTypeface(Typeface.createFromAsset(getAssets(), ac.getFontName() + ".ttf"));//字体
        diyTextViews.setIsBold(ac.isBold());//是否加粗
        diyTextViews.setIsItalic(ac.isItalic()); //是否倾斜
        diyTextViews.setUnderlineText(ac.isUnderline());//是否下划线
        diyTextViews.setWordSpacing(ac.getSpace());//字间距
        diyTextViews.setLineSpacing(ac.getLineSpace());//行间距
        // The stored size is divided by proportion, so proportion must be set before any text view
        // is built.
        diyTextViews.setTextSize(ac.getSize() / proportion);//字体大小
        // Vertical text maps to orientation 0 and horizontal text to 1.
        diyTextViews.setOrientation(ac.isVertical() ? 0 : 1);//是否竖向
        diyTextViews.setAlign(ac.getAlign());//对齐方式
        if (drawing_broad.getselImageGroup() != null) {
            diyTextViews.setAlpha(drawing_broad.getselImageGroup().getmAlpha() / 255);
        }

        if (!TextUtils.isEmpty(ac.getColor())) {
            // Stored colours have no '#'. It is added and the string converted by rgbaStr2ArgbStr
            // before Color.parseColor, which throws on a format it does not accept.
            diyTextViews.setTextColor(Color.parseColor(rgbaStr2ArgbStr("#" + ac.getColor())));
        }
        if (!TextUtils.isEmpty(ac.getBackgroundColor())) {
            diyTextViews.setBackgroundColor(Color.parseColor(rgbaStr2ArgbStr("#" + ac.getBackgroundColor())));
        }

        if (!TextUtils.isEmpty(ac.getOutlineColor())) {
            // The stroke width is applied only when an outline colour is present.
            diyTextViews.setStrokeColor(rgbaStr2ArgbStr("#" + ac.getOutlineColor()));  //边框颜色
            diyTextViews.setStrokeWidth(ac.getOutlineWidth());  //边框宽
        }

        if (!TextUtils.isEmpty(ac.getShadowColor())) {
            diyTextViews.setShadowColor(rgbaStr2ArgbStr("#" + ac.getShadowColor()));  //阴影颜色
            diyTextViews.setShadowOffsetX(ac.getShadowOffsetX());
            diyTextViews.setShadowOffsetY(ac.getShadowOffsetY());
            diyTextViews.setShadowBlurRadius(ac.getShadowBlurRadius());
        }

        // The second shadow is set independently of the first.
        if (!TextUtils.isEmpty(ac.getShadowColor2())) {
            diyTextViews.setShadowColor2(rgbaStr2ArgbStr("#" + ac.getShadowColor2()));
            diyTextViews.setShadowOffsetX2(ac.getShadowOffsetX2());
            diyTextViews.setShadowOffsetY2(ac.getShadowOffsetY2());
            diyTextViews.setShadowBlurRadius2(ac.getShadowBlurRadius2());
        }

        return diyTextViews;
    }

    //显示layer Popup
    private void showLayerPopup() {
        Rect rect = new Rect();
        PointF centerPoint = drawing_broad.getCenterPoint(drawing_broad.getselImageGroup());
        drawing_broad.getGlobalVisibleRect(rect);

        // These are measured sizes, so the content must have been measured beforehand or both
        // values are 0.
        int pupopuContentWidth = jgLayerPopu.getContentView().getMeasuredWidth();//内容宽度
        int pupopuContentHeigth = jgLayerPopu.getContentView().getMeasuredHeight();//内容高度

        int screenWidth = drawing_broad.getWidth();
        int screenHeight = drawing_broad.getHeight();
        int xOff = 40; //x坐标偏移量
        int yOff = 40; //y坐标偏移量

        // The popup is kept 40 px from the board edge on the same side as the selected item's
        // centre. With a width of 1080 and content 300, a right-half item gives xOff = 1080 - 300
        // - 40 = 740.
        if (centerPoint.x < screenWidth / 2) {
            xOff = 40;
        } else {
            xOff = screenWidth - pupopuContentWidth - 40;
        }
        if (centerPoint.y < screenHeight / 2) {
            // The y offset adds rect.top to place the popup in window coordinates; the x offset
            // does not add rect.left.
            yOff = rect.top + 40;
        } else {
            yOff = rect.top + screenHeight - pupopuContentHeigth - 40;
        }
        jgLayerPopu.showAtLocation(drawing_broad, Gravity.NO_GRAVITY, xOff, yOff);

    }

    //点击替换
    private void clickReplace() {
        // The flag is set before branching and is cleared here only when the newer path finds no
        // selection.
        replaceing = true;
        if (isOldArwen) {
            // The older path needs storage read permission before the picker opens. Request code
            // 103 is used.
            if (ContextCompat.checkSelfPermission(JGDrawingBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                JGInforTips.getInstance().popPermissionDesc(JGDrawingBoardActivity.this, getResources().getString(R.string.permission_desc_title), getResources().getString(R.string.permission_desc_camera));
                ActivityCompat.requestPermissions(JGDrawingBoardActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
            } else {
                // A non-empty video URL opens the picker with media type 2, otherwise type 1. Both
                // allow one item and use result code 9982.
                if (drawing_broad.getselImageGroup().getViodeUrl() != null && drawing_broad.getselImageGroup().getViodeUrl().length() > 0) {
                    MediaPicker.create(JGDrawingBoardActivity.this).setMaxPickNum(1).setMediaType(2).forResult(9982);
                } else {
                    MediaPicker.create(JGDrawingBoardActivity.this).setMaxPickNum(1).setMediaType(1).forResult(9982);
                }
            }
        } else {
            if (drawing_broad != null && drawing_broad.getselImageGroup() != null) {
                switch (drawing_broad.getselImageGroup().getType()) {
                    case 1:   //天气
                    case 2:   //时间
                    case 8:   //音乐
                    case 9:   //其他
                        showPendantPopup(1);
                        break;
                    case 3: //图片
                    case 4: //视频
                    case 7: //艺术
                        showPicPopup();
                        break;
                    // Effects and stickers open nothing, but replaceing stays true.
                    case 5: //特效
                    case 6: //贴纸
                        break;
                    default:
                        break;
                }
            } else {
                replaceing = false;
            }
        }
    }

    /**
     * 图层列表拖拽与滑动回调
     */
    public class LayerItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private IItemTouchHelperAdapter mAdapter;

        public LayerItemTouchHelperCallback(IItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * 设置滑动类型标记
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging is limited to left and right, and the swipe flags are zero.
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        /**
         * 长按选中Item的时候开始调用
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // onItemSelected runs only for non-idle states; clearView later calls onItemClear.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof IItemTouchHelperViewHolder) {
                    IItemTouchHelperViewHolder itemViewHolder = (IItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * 拖拽切换Item的时候
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move took place once the adapter has
            // reordered the items.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        /**
         * 当用户左右滑动Item的时候
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        /**
         * 重写拖拽不可用
         */
        @Override
        public boolean isLongPressDragEnabled() {
            // Long press does not start a drag, so dragging must begin through
            // OnStartDragListener, which this activity implements.
            return false;
        }

        /**
         * 重写滑动可用
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * 当长按拖动删除完自定义动画
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof IItemTouchHelperViewHolder) {
                IItemTouchHelperViewHolder itemViewHolder = (IItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }

        }
    }
}
