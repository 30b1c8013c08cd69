/*
 * Shows theme title cards sized to two per screen width, with an optional group heading and a cap
 * on how many rows appear. setNewData copies each bean field by field into the adapter's own list
 * and refreshes every row. onBindViewHolder sizes the image from the screen width, shows the
 * selection mark, and decides per position whether the group name is shown, blank but
 * space-keeping, or removed. Clicks report the bound position to the callback set with setOnClick.
 */
package com.solreren.funcontrol.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.bean.ArwenTitleBean;
import com.solreren.funcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class ArwenTitleAdapter extends RecyclerView.Adapter<ArwenTitleAdapter.ViewHolder> {

    private List<ArwenTitleBean> titleImages = new ArrayList<>();
    private onClickCallBack clickCallBack = null;
    /**
     * -1 means no cap. Any other value limits getItemCount to at most this many rows.
     */
    private int mMostDisplayItemCount = -1;
    /**
     * Set by setDisplayGroupName. When false, every group label is GONE.
     */
    private boolean mDisplayGroupName = false;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.arwen_title_item, viewGroup, false);
        ViewHolder itemHolder = new ViewHolder(view);
        return itemHolder;
    }

    /**
     * A null list is ignored. The beans are rebuilt field by field, so later changes to the
     * caller's beans do not reach these rows until setNewData is called again.
     */
    public void setNewData(List<ArwenTitleBean> imgs) {
        if (null == imgs) {
            return;
        }
        titleImages.clear();
        for (int i = 0; i < imgs.size(); i++) {
            ArwenTitleBean bean = new ArwenTitleBean();
            bean.setTitle(imgs.get(i).getTitle());
            bean.setImage(imgs.get(i).getImage());
            bean.setImageBig(imgs.get(i).getImageBig());
            bean.setSel(imgs.get(i).isSel());
            bean.setGroupName(imgs.get(i).getGroupName());
            titleImages.add(bean);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int pos) {
        int position = pos;
        // The item view's context must be an Activity for this cast. The width is read on every
        // bind.
        int screed_width = ((Activity) viewHolder.itemView.getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int width = screed_width - viewHolder.title_img.getContext().getResources().getDimensionPixelSize(R.dimen.dp_60);
        width /= 2;
        // Half the screen width less dp_60, with the height 3/5 of that. A 1080 px screen with
        // dp_60 at 180 px gives a width of 450 and a height of 270. The params object is changed
        // in place and not passed back through setLayoutParams.
        int height = (width / 5 * 3);
        ViewGroup.LayoutParams layoutParams = viewHolder.title_img.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        viewHolder.title_img.setBackgroundResource(titleImages.get(position).getImage());
        viewHolder.title_tv.setText(titleImages.get(position).getTitle());
        viewHolder.sel_img.setVisibility(titleImages.get(position).isSel() ? View.VISIBLE : View.GONE);
        if (mDisplayGroupName) {
            // With group names on, positions 0 and 4 show their bean's group name. Positions 1 and
            // 5 keep the label's space but stay blank, and every other position removes it.
            if (position == 0 || position == 4) {
                viewHolder.group_name.setVisibility(View.VISIBLE);
                viewHolder.group_name.setText(titleImages.get(position).getGroupName());
            } else if (position == 1 || position == 5) {
                viewHolder.group_name.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.group_name.setVisibility(View.GONE);
            }
        } else {
            viewHolder.group_name.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(v -> {
            if (clickCallBack != null) {
                // Reports the position captured at bind time. If rows shift without a rebind, the
                // value can be stale.
                clickCallBack.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mMostDisplayItemCount == -1) {
            return titleImages.size();
        } else {
            // For example, 10 beans with a cap of 4 give 4 rows, and 3 beans with the same cap
            // give 3.
            return titleImages.size() <= mMostDisplayItemCount ? titleImages.size() : mMostDisplayItemCount;
        }
    }

    public void setOnClick(onClickCallBack callBack) {
        clickCallBack = callBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView title_img;
        private TextView title_tv;
        private TextView sel_img;
        private TextView group_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            group_name = itemView.findViewById(R.id.group_name);
            title_img = itemView.findViewById(R.id.title_img);
            sel_img = itemView.findViewById(R.id.sel_img);
            title_tv = itemView.findViewById(R.id.title_tv);
        }
    }

    public interface onClickCallBack {
        void onClick(int pos);
    }

    public void setMostDisplayItemCount(int count) {
        mMostDisplayItemCount = count;
    }

    public void setDisplayGroupName(boolean round) {
        mDisplayGroupName = round;
    }
}
