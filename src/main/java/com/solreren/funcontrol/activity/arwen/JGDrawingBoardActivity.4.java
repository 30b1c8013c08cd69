package com.solreren.funcontrol.activity.arwen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solreren.arwenbean.ArwenComponentExt;
import com.solreren.arwenbean.DiyChlidPage;
import com.solreren.base.ToastUtils;
import com.solreren.bean.ImageGroup;
import com.solreren.config.JGStringConfig;
import com.solreren.devicecontrol.devicemanager.DeviceManager;
import com.solreren.devicecontrol.devicemanager.JGArwenManager;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.adapter.recyclerviewHelper.OnStartDragListener;
import com.solreren.funcontrol.activity.base.BaseActivity;
import com.solreren.funcontrol.infor.JGInforTips;
import com.solreren.manager.JGEventManager;
import com.solreren.manager.JGManager;
import com.solreren.screen.socket.ArwenScreenDeviceManager;
import com.solreren.screen.socket.ArwenScreenMsgManager;
import com.solreren.uicommon.view.DecalView;

public class JGDrawingBoardActivity extends BaseActivity implements View.OnClickListener, OnStartDragListener {

    private EditText title_edt;
    private FrameLayout edit_and_deletet;
    private LinearLayout ll_preview;
    private TextView tv_projection;
    private TextView tv_save;
    private TextView tv_preview;
    private ProgressBar progressBar;


    private DecalView drawing_broad;

    private ItemTouchHelper mItemTouchHelper;

    private RelativeLayout rl_open;
    private RelativeLayout ll_rv_layout;

    private int previewStutas;

    private long beginTime;
    private boolean isUpdateData;
    private boolean isOldArwen;
    private boolean isEdit;

    private ArwenComponentExt mCurrentArwenComponentExt;

    private boolean layarIsOpen = false;


    @Override
    public void onClick(View v) {
        // Every button, including back, needs a network connection. Without one the click does
        // nothing beyond whatever toast toastNetIsConnect shows.
        if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
            return;
        }
        long currTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.back_layout:
                // For an existing page, a change is either a different component count or a
                // different title. For a new page, any group on the board counts as a change.
                if (diyChlidPage != null) {
                    if (diyChlidPage.getComponents() != null) {
                        if (diyChlidPage.getComponents().size() != drawing_broad.getmDecalImageGroupList().size()) {
                            if (drawing_broad.getmDecalImageGroupList() != null && drawing_broad != null) {
                                isUpdateData = true;
                            }
                        }
                    }
                    if (!diyChlidPage.getTitle().equals(title_edt.getText().toString())) {
                        isUpdateData = true;
                    }

                } else {
                    if (drawing_broad != null && drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() > 0) {
                        isUpdateData = true;
                    }
                }

                // isUpdateData is only ever set to true in this method, never cleared. After one
                // detected change, every later back click goes through handleBackOnclick.
                if (isUpdateData) {
                    handleBackOnclick();
                } else {
                    shutKeyBoard();
                    finish();
                }
                break;
            case R.id.tv_projection:
                // Projection and preview share the same cooldown field. A click on either one
                // blocks both for 3000 ms: a preview at t=0 makes a projection at t=2500 return
                // silently.
                if (currTime - cooldown < 3000L) {
                    return;
                }
                cooldown = currTime;
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    JGArwenManager.getInstance().showChildPage(childPageId, JGArwenManager.getInstance().getPageIdByType(JGStringConfig.MSG_TYPE_DIY));
                    ToastUtils.showShort(getString(R.string.prewsuc));
                }
                break;
            case R.id.tv_save:
                if (!JGInforTips.getInstance().toastNetIsConnect(true)) {
                    return;
                }
                // Save keeps its own 3000 ms window, separate from projection and preview.
                if (currTime - cooldownSave < 3000L) {
                    return;
                }
                cooldownSave = currTime;
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    shutKeyBoard();
                    saveAndProjection();
                }
                break;
            case R.id.edit_works:
                autoEditView(v.getContext());
                break;
            case R.id.ll_frame:
                JGEventManager.setSendUserEvent1043(getString(R.string.frame));
                showFramePopup();
                break;
            case R.id.ll_gallery:
                JGEventManager.setSendUserEvent1043(getString(R.string.gallery));
                // Adding content needs edit mode; outside it the click is silently ignored. On an
                // old Arwen device the update dialog is shown instead of the popup.
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPicPopup();
                break;
            case R.id.ll_words:
                JGEventManager.setSendUserEvent1043(getString(R.string.words));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                // With no current component, the click creates a text component directly.
                // Otherwise it opens the text content popup, debounced to one opening per 600 ms.
                if (mCurrentArwenComponentExt == null) {
                    operationWordsPic(true, null);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    if ((currentTimeMillis - ll_words_lastClickTime) > 600) {
                        showWordsPopup(1);
                        ll_words_lastClickTime = currentTimeMillis;// 记录上次有效点击时间
                    }
                }
                break;
            case R.id.ll_pendant:
                JGEventManager.setSendUserEvent1043(getString(R.string.pendant));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPendantPopup(1);
                break;
            case R.id.ll_effects:
                JGEventManager.setSendUserEvent1043(getString(R.string.effects));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPendantPopup(3);
                break;
            case R.id.ll_sticker:
                JGEventManager.setSendUserEvent1043(getString(R.string.sticker));
                if (isEdit) {
                    if (isOldArwen) {
                        JGInforTips.getInstance().showDialogUpdate(v.getContext());
                        return;
                    }
                } else {
                    return;
                }
                showPendantPopup(4);
                break;
            case R.id.delete_works:
                if (JGInforTips.getInstance().canRunArwen(v.getContext(), "", 0)) {
                    showDelDialog();
                }
                break;
            case R.id.ll_preview:
                autoPreview(v.getContext(), currTime);
                break;
            case R.id.ll_copy:
                // Copying is allowed only while the board holds fewer than 30 groups and
                // checkPicAndVideo returns false. Each of these limits has its own toast.
                if (drawing_broad != null && drawing_broad.getmDecalImageGroupList() != null && drawing_broad.getmDecalImageGroupList().size() < 30) {
                    if (!checkPicAndVideo()) {
                        drawing_broad.copyImageGroup();
                    } else {
                        ToastUtils.showShort(getResources().getString(R.string.assembly_pic_video_mast_9_tips));// 图片和视频最多9个
                    }
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.assembly_mast_30_tips));// 复制组件 不能超过30个
                }
                break;
            case R.id.ll_typesetting:
                showWordsPopup(3);
                break;
            case R.id.ll_style:
                showWordsPopup(2);
                break;
            case R.id.ll_alpha:
                showAlphaPopu();
                break;
            case R.id.ll_content:
                long currentTimeMillis = System.currentTimeMillis();//避免重点击
                if ((currentTimeMillis - ll_content_lastClickTime) > 600) {
                    showWordsPopup(1);
                    ll_content_lastClickTime = currentTimeMillis;// 记录上次有效点击时间
                }
                break;
            case R.id.ll_replace:
                clickReplace();
                break;
            case R.id.ll_cut:
                // Cropping starts only when the selected group has a picture URL.
                if (drawing_broad.getselImageGroup().getPicUrl() != null) {
                    AlbumClipImageActivity.goToClipActivity(JGDrawingBoardActivity.this, drawing_broad.getselImageGroup().getPicUrl(), 1, 51, 0);
                }

                break;
            case R.id.ll_city:
                setAddress();
                break;
            case R.id.rl_open:
                // An old Arwen device cannot open the layer list, but closing it has no such
                // check.
                if (isOldArwen) {
                    JGInforTips.getInstance().showDialogUpdate(v.getContext());
                    return;
                }
                // layarIsOpen tracks which of the two views is shown, so repeated open or close
                // clicks do not flip the state twice.
                if (!layarIsOpen) {
                    ll_rv_layout.setVisibility(View.VISIBLE);
                    rl_open.setVisibility(View.INVISIBLE);
                    layarIsOpen = !layarIsOpen;
                }
                break;
            case R.id.rl_close:
                if (layarIsOpen) {
                    ll_rv_layout.setVisibility(View.INVISIBLE);
                    rl_open.setVisibility(View.VISIBLE);
                    layarIsOpen = !layarIsOpen;
                }
                break;
            default:
                break;
        }
    }

    private DiyChlidPage diyChlidPage;
    private int childPageId;
    private long cooldown;
    private long cooldownSave;
    private long ll_words_lastClickTime;
    private long ll_content_lastClickTime;

    /**
     * 预览
     */
    private void autoPreview(Context ctx, long currTime) {

        // This reuses the projection cooldown, so starting a preview also restarts the 3000 ms
        // window for the projection button.
        if (currTime - cooldown < 3000L) {
            return;
        }
        cooldown = currTime;
        if (!DeviceManager.getInstance().isLocalConnect()) {
            JGInforTips.getInstance().showLocalWifiNeed(ctx);
            return;
        }
        if (JGInforTips.getInstance().canRunArwen(ctx, "", 0)) {
            if (isOldArwen) {
                JGInforTips.getInstance().showDialogUpdate(ctx);
                return;
            }
            // A status of 1 ends the running preview and a status of 0 starts a new connection.
            // Any other value does nothing, and the spinner stays hidden.
            if (previewStutas == 1) {
                tv_preview.setCompoundDrawables(null, null, null, null);
                progressBar.setVisibility(View.VISIBLE);
                screenExit(false);
            } else if (previewStutas == 0) {
                screenConnect();
                tv_preview.setCompoundDrawables(null, null, null, null);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 编辑
     */
    private void autoEditView(Context ctx) {
        // Entering edit mode enables touch on the board, hides the edit/delete bar and swaps the
        // projection button for save and preview. beginTime marks when editing started.
        if (JGInforTips.getInstance().canRunArwen(ctx, "", 0)) {
            beginTime = System.currentTimeMillis();
            executePlayAnimation();
            edit_and_deletet.setVisibility(View.GONE);
            drawing_broad.setHasTouch(true);
            tv_save.setVisibility(View.VISIBLE);
            ll_preview.setVisibility(View.VISIBLE);
            tv_projection.setVisibility(View.GONE);
        }
    }

    /**
     * 屏幕连接
     */
    private void screenConnect() {
        // The stored database IP becomes the current connection target before the screen
        // connection is requested.
        String curIp = JGManager.getInstance().getDataBaseIp();
        DeviceManager.getInstance().setCurConnectIp(curIp);
        ArwenScreenDeviceManager.getInstance().userClickDeviceConnect(curIp, "screenconnect");
    }

    /**
     * 屏幕投影关闭预览
     */
    private void screenExit(boolean isSave) {
        // Sends the exit message first and disconnects 1000 ms later on the main looper, which
        // leaves time for the exit message to go out before the connection is dropped. isSave is
        // passed straight through to that message.
        ArwenScreenMsgManager.getInstance().sendExitPreView(isSave);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArwenScreenDeviceManager.getInstance().userDisconnect();
                    }
                }, 1000);
    }


    /**
     * 列表开始拖拽
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * 曼塔最大值是一个
     */
    private boolean checkManaMax() {
        // Counts groups whose type is 7. The result is true only when that count is exactly 1.
        boolean isMaxManA = false;
        int manaCount = 0;
        for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
            if (7 == imageGroup.getType()) {
                manaCount++;
            }
        }
        if (manaCount == 1) {
            isMaxManA = true;
        }
        return isMaxManA;
    }

    /**
     * 判断是否含有anitpVideo
     */
    private boolean isAntiVideoRule(String rule, boolean showToast, boolean checkSpecialRule) {
        boolean isAntiVideoRule = false;
        // With checkSpecialRule set, the rule argument is ignored and any group carrying
        // ANTI_VIDEO_MANA matches.
        if (checkSpecialRule) {
            for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
                if ("ANTI_VIDEO_MANA".equals(imageGroup.getDiyRule())) {
                    isAntiVideoRule = true;
                    break;
                }
            }
        } else {
            // Otherwise only the ANTI_VIDEO_MANA rule is checked. It matches if the board already
            // holds any video-type group or another group with the same rule. An empty or
            // different rule always gives false.
            if (!TextUtils.isEmpty(rule)) {
                if ("ANTI_VIDEO_MANA".equals(rule)) {
                    for (ImageGroup imageGroup : drawing_broad.getmDecalImageGroupList()) {
                        if (JGStringConfig.isVideoType(imageGroup.getType()) || rule.equals(imageGroup.getDiyRule())) {
                            isAntiVideoRule = true;
                            break;
                        }
                    }
                }
            }
        }

        // The toast appears only when a match was found and the caller asked for it.
        if (isAntiVideoRule && showToast) {
            ToastUtils.showShort(getResources().getString(R.string.diyrule_warping));
        }
        return isAntiVideoRule;
    }
}
