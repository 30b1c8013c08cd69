/*
 * Binds DIY template cards in a two-column grid through BaseQuickAdapter: convert fills each row
 * from a DiyMouldBean with its title, author, like count, like icon, avatar and template picture,
 * and wires the like button. The host Activity must be passed through setParAct first; while it is
 * null, avatars and template pictures are not loaded and like taps do nothing. A like tap passes a
 * shared 1.5-second throttle and reaches postClickGood, which either opens login or posts the
 * toggled like state and broadcasts an EventBus event when the server answers with code 0.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solreren.bean.DiyMouldBean;
import com.solreren.config.JGNetAddress;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.config.events.JGKongData;
import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.me.LoginActivity;
import com.solreren.network.net.JGHttpRequest;
import com.solreren.uicommon.utils.ImageUtil;
import com.solreren.uicommon.utils.IntentUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyAdapter extends BaseQuickAdapter<DiyMouldBean, BaseViewHolder> {

    /**
     * Host Activity used as the Glide scope for avatars and as the gate for likes; null until
     * setParAct is called.
     */
    private Activity parent = null;
    /**
     * Time of the last accepted like tap, shared by every row, so a tap on any card within 1500 ms
     * of the previous accepted one is dropped.
     */
    private long mLastClickRightTextTime = 0;

    public DiyAdapter(@Nullable List<DiyMouldBean> data) {
        super(R.layout.arwen_diy_opti_item, data);
    }

    public void setParAct(Activity act) {
        this.parent = act;
    }

    /**
     * Runs for every bound row, including recycled holders, so each view is reset or overwritten
     * here instead of relying on what the holder showed before.
     */
    @Override
    protected void convert(BaseViewHolder helper, final DiyMouldBean item) {
        final ViewGroup recm = ((ViewGroup) helper.getView(R.id.diyrecommend));
        if (recm != null) {
            recm.setVisibility(View.VISIBLE);
        }

        final TextView diyTvNameRecom = helper.getView(R.id.title_name);
        if (diyTvNameRecom != null) {
            diyTvNameRecom.setVisibility(View.GONE);
        }

        final TextView diyTvName = helper.getView(R.id.title_name_dis);
        if (diyTvName != null) {
            diyTvName.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.getName())) {
                diyTvName.setText("");
            } else {
                diyTvName.setText(item.getName());
            }
        }

        // The cast requires the adapter's context to be an Activity. With a 1080 px screen and a
        // dp_60 of 180 px, each column is (1080 - 180) / 2 = 450 px and the image is 450 / 5 * 3 =
        // 270 px tall; dividing by 5 first drops the width's remainder.
        int screen_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();

        // two columns, image height is 3/5 of the item width
        RoundedImageView diy_roundedImageView = helper.getView(R.id.image_title);
        ViewGroup.LayoutParams lps = diy_roundedImageView.getLayoutParams();
        int marginRef = mContext.getResources().getDimensionPixelSize(R.dimen.dp_60);
        int itemWith = (screen_width - marginRef) / 2;
        int itemH = (itemWith / 5) * 3;
        lps.height = itemH;
        diy_roundedImageView.setLayoutParams(lps);
        // The mould background shows at once and the tag is cleared, so the template picture check
        // further down always finds a null tag and requests the image again on each bind.
        diy_roundedImageView.setImageResource(item.getMould_bg());
        diy_roundedImageView.setTag(null);

        TextView uname = helper.getView(R.id.uername);
        if (uname != null) {
            uname.setText(item.getUserName());
        }
        final TextView goodNum = helper.getView(R.id.goodnum);
        if (goodNum != null) {
            // Counts up to 999 show as they are, negative ones included; 1000 to 9999 show one
            // decimal truncated toward zero, so 1234 gives 1.234 and then "1.2k"; larger counts
            // show whole thousands, so 12345 gives "12k". If formatting throws, the text stays
            // empty.
            int dis = item.getGoodAddNum();
            String num = "";
            try {
                if (dis <= 999) {
                    num = String.valueOf(dis);
                } else if (dis >= 1000 && dis <= 9999) {
                    DecimalFormat df = new DecimalFormat("0.0");
                    df.setRoundingMode(RoundingMode.DOWN);
                    float number = (float) dis * 1.0f / 1000f;
                    num = df.format(number) + "k";
                } else {
                    int a = dis / 1000;
                    num = String.format("%dk", a);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            goodNum.setText(num);
        }
        final ImageView ig = helper.getView(R.id.imggood);
        if (ig != null) {
            if (item.isLike()) {
                ig.setImageResource(R.mipmap.melike);
            } else {
                ig.setImageResource(R.mipmap.good);
            }
        }
        final ImageView iv = helper.getView(R.id.userimg);
        // The avatar view's tag holds the URL last requested for it, so a recycled holder
        // rebinding the same user skips a new Glide request; a null or empty URL clears the tag
        // and shows the default avatar.
        if (!ImageUtil.isDestroy(parent) && parent != null && iv != null) {
            if (item.getUserHeadImg() != null && !"".equals(item.getUserHeadImg())) {
                boolean diyReqUserImg;
                String uHeadimg = (String) iv.getTag();
                if (uHeadimg != null && uHeadimg.equals(item.getUserHeadImg())) {
                    diyReqUserImg = false;
                } else {
                    diyReqUserImg = true;
                }
                if (diyReqUserImg == true) {
                    iv.setTag(item.getUserHeadImg());
                    Glide.with(parent).load(item.getUserHeadImg()).placeholder(R.mipmap.unlogin).error(R.mipmap.unlogin).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                }
            } else {
                iv.setTag(null);
                iv.setImageResource(R.mipmap.unlogin);
            }
        }
        final ImageView igs = helper.getView(R.id.image_title);
        if (!ImageUtil.isDestroy(parent) && parent != null && igs != null) {
            boolean diyReqModuleImg;
            String htUrl = (String) igs.getTag();
            if (htUrl != null && htUrl.equals(item.getModuleImg())) {
                diyReqModuleImg = false;
            } else {
                diyReqModuleImg = true;
            }
            if (diyReqModuleImg == true) {
                igs.setTag(item.getModuleImg());
                // Scoped to the view itself, unlike the avatar load, which is scoped to the host
                // Activity.
                Glide.with(igs).load(item.getModuleImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(igs);
            }
        }
        final ViewGroup ll = helper.getView(R.id.click_good);
        if (ll != null) {
            // The listener captures this row's item, so the like state sent is the one the item
            // had at bind time.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentClickTime = System.currentTimeMillis();
                    // The timestamp is updated only after a tap passes this check, so taps inside
                    // the window do not extend it.
                    if (currentClickTime - mLastClickRightTextTime < 1500) {
                        return;
                    }
                    mLastClickRightTextTime = System.currentTimeMillis();
                    postClickGood(item.getId(), item.isLike(), v);
                }
            });
        }

    }

    /**
     * Sends the opposite of the given like state for template tempid. Without a host Activity
     * nothing happens; with an empty stored access token the user is sent to LoginActivity and no
     * request is made. The item itself is never changed here.
     */
    private void postClickGood(int tempid, boolean like, View v) {
        if (parent == null) {
            return;
        }
        if ("".equals((String) SPUtils.get(JGStringConfig.MSG_ACCESSTOKEN, ""))) {
            IntentUtils.getInstence().intent(LoginActivity.class);
            return;
        }
        // Cancels whatever the HTTP client holds under the "postClickGood" tag before issuing the
        // new request.
        JGHttpRequest.getInstance().cancelTag("postClickGood");
        // Example: an item already liked sends isLiked=false, an unliked one sends isLiked=true.
        like = !like;
        String url = JGNetAddress.HOST_DIY_LIKE + "?id=" + tempid + "&isLiked=" + like;
        JGHttpRequest.getInstance().requestPost(url, null, null, new JGHttpRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String uri, String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    int code1 = jsonObject1.getInt("code");
                    // Only response code 0 counts as success and is announced as a JGKongData
                    // event carrying MSG_GOOD_MODE_LIKE; other codes, unparsable bodies and
                    // transport failures leave everything as it was.
                    if (code1 == 0) {
                        EventBus.getDefault().post(new JGKongData(JGStringConfig.MSG_GOOD_MODE_LIKE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String uri, JGHttpRequest.FailMessage failMessage) {
            }
        });
    }

    /**
     * The position serves as the id, so ids follow the row slot rather than the template.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
