/*
 * Shows a full-width dialog at the bottom of the screen with a title and a single-selection list.
 * The list uses either the plain adapter or the Lottie-animated one, depending on whether setData
 * or setLottieData is called. Item clicks from either adapter go to the callback from
 * setSelectCallback, which is read at click time, so it may be set before or after the data. The
 * dialog closes from the top-right button, back, a touch outside the window, or a finger lifted
 * outside the list view.
 */
package com.solreren.funcontrol.activity.ambientlight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.ambientlight.dialog.adapter.ColorControlAdapter;
import com.solreren.funcontrol.activity.ambientlight.dialog.adapter.ColorControlLottieAdapter;
import com.solreren.funcontrol.activity.ambientlight.dialog.bean.ColorControlCallback;
import com.solreren.funcontrol.activity.ambientlight.dialog.bean.ColorItemData;

import java.util.List;

public class ColorControlDialog extends Dialog implements View.OnClickListener {
    private String TAG = "ColorControlDialog";
    private RecyclerView dev_rel;
    private ColorControlAdapter colorControlAdapter;
    private ColorControlLottieAdapter colorControlLottieAdapter;
    private ColorControlCallback colorControlCallback;

    public ColorControlDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(View.inflate(context, R.layout.color_projection_dev, null));
        // The window is pinned to the bottom and stretched to full width, and its height follows
        // the content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//wrap_content
        initView();
    }

    private void initView() {
        findViewById(R.id.top_right_iv).setOnClickListener(this);
        dev_rel = findViewById(R.id.dev_rel);
        dev_rel.setLayoutManager(new LinearLayoutManager(getContext()));

        // This covers touches outside the window; onTouchEvent adds dismissal for touches inside
        // the window but outside the list.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Dialog.onTouchEvent only receives touches that no child view consumed; when such a touch is
     * lifted outside the list_device rectangle, the dialog is dismissed and the event consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 判断点击是否在列表区域外
        if (isOutOfBounds(getContext(), event) && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Compares raw screen coordinates with the list view's on-screen rectangle, counting the edges
     * as inside; e.g. a list at top 1200 and 600 high treats y 1100 as outside. Returns false when
     * the layout has no list_device view, so nothing is dismissed.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        View view = findViewById(R.id.list_device);
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        return x < left || x > right || y < top || y > bottom;
    }

    /**
     * Installs a new adapter on every call, replacing the previous one; the adapter takes the
     * first item flagged as selected as its starting selection.
     */
    public void setData(String title, List<ColorItemData> data) {
        TextView textView = findViewById(R.id.title_tv);
        textView.setText(title);
        colorControlAdapter = new ColorControlAdapter(data);
        dev_rel.setAdapter(colorControlAdapter);
        colorControlAdapter.setOnItemClickListener(position -> {
            if (colorControlCallback != null) {
                colorControlCallback.onItemChange(position);
            }
        });
    }

    /**
     * Like setData, but each row of the animated adapter loads an animation from an asset folder
     * named after its position.
     */
    public void setLottieData(String title, List<ColorItemData> data) {
        TextView textView = findViewById(R.id.title_tv);
        textView.setText(title);
        colorControlLottieAdapter = new ColorControlLottieAdapter(data);
        dev_rel.setAdapter(colorControlLottieAdapter);
        colorControlLottieAdapter.setOnItemClickListener(position -> {
            if (colorControlCallback != null) {
                colorControlCallback.onItemChange(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_right_iv) {
            dismiss();
        }
    }

    public void setSelectCallback(ColorControlCallback callback) {
        this.colorControlCallback = callback;
    }
}
