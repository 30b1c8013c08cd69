/*
 * Shows greeting phrases as a single-choice list of radio buttons with a divider between rows. The
 * selected index starts at 0 and lives only in curSelectedItemIndex, not in the buttons. Tapping
 * an unselected row stores its position, rebinds every row so only that row's button is checked,
 * and then calls the listener. Tapping the row that is already selected does nothing.
 */
package com.solreren.funcontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * des  贺词adapter
 */
public class BlessWordsAdapter extends RecyclerView.Adapter<BlessWordsAdapter.Holder> {

    class Holder extends RecyclerView.ViewHolder {
        RadioButton bless_words_rabtn;
        View bless_words_line;

        public Holder(View view) {
            super(view);
            bless_words_rabtn = view.findViewById(R.id.bless_words_rabtn);
            bless_words_line = view.findViewById(R.id.bless_words_line);
        }
    }

    private List<String> blessWordsList = new ArrayList<>();
    private ItemOnclickListener mItemOnclickListener;
    private int curSelectedItemIndex = 0;   //当前被选中元素的下标

    /**
     * The strings are copied into the adapter's own list. dataList must not be null, because
     * addAll would throw.
     */
    public BlessWordsAdapter(List<String> dataList) {
        blessWordsList.clear();
        blessWordsList.addAll(dataList);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_blessing_words, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The listener captures the position passed to this bind, which is also the value stored
        // as the new selection.
        holder.bless_words_rabtn.setOnClickListener(v -> {
            if (curSelectedItemIndex != position) {   //当前被选中的元素不是自己
                setCurSelectedItemIndex(position);  //设置当前被选中元素下标
                notifyDataSetChanged();             //刷新列表
                if (mItemOnclickListener != null) {
                    mItemOnclickListener.onClick(position);
                }
            }
        });
        int size = blessWordsList.size();
        holder.bless_words_rabtn.setText(blessWordsList.get(position));
        // The divider is hidden only on the last row. With 3 phrases, the row at position 2 has an
        // invisible line, and rows 0 and 1 show theirs.
        holder.bless_words_line.setVisibility(position + 1 == size ? View.INVISIBLE : View.VISIBLE);
        holder.bless_words_rabtn.setChecked(curSelectedItemIndex == position ? true : false);
    }


    @Override
    public int getItemCount() {
        return blessWordsList.size();
    }

    /**
     * Only stores the index. A caller outside the click path must refresh the list for the checked
     * state to change.
     */
    public void setCurSelectedItemIndex(int index) {
        curSelectedItemIndex = index;
    }


    public void setItemOnclickListener(ItemOnclickListener itemOnclickListener) {
        this.mItemOnclickListener = itemOnclickListener;
    }

    public interface ItemOnclickListener {
        void onClick(int position);
    }

    /**
     * Item ids equal positions, so an id follows the slot rather than the phrase in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
