/*
 * Builds a bottom dialog in code: a cancel and confirm row over five NumberPickers for year,
 * month, day, hour and minute. The constructor parses the bounds, show(time) clamps the initial
 * value between them and sets the year range, and updateRanges then narrows each lower wheel from
 * the one above; every wheel change runs it again. Confirm formats the wheel values, leaving out
 * the time after showSpecificTime(false). showSpecificTime and setIsLoop can be called before
 * show.
 */
package com.solreren.uicommon.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solreren.uicommon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// 日期（可选时分）滚轮选择框，范围在开始和结束时间之间，确定后回调 "yyyy-MM-dd[ HH:mm]"
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    private final Dialog dialog;
    private final ResultHandler handler;
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
    /**
     * Cleared by showSpecificTime(false); confirm then sends only the date.
     */
    private boolean showTime = true;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        // A bound that fails to parse keeps the current time from Calendar.getInstance().
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_TIME, Locale.CHINA);
        try {
            startCalendar.setTime(format.parse(startDate));
            endCalendar.setTime(format.parse(endDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = createButton(context, context.getString(R.string.cancel), Gravity.START);
        TextView confirm = createButton(context, context.getString(android.R.string.ok), Gravity.END);
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
        LinearLayout pickers = new LinearLayout(context);
        yearPicker = createPicker(context, pickers);
        monthPicker = createPicker(context, pickers);
        dayPicker = createPicker(context, pickers);
        hourPicker = createPicker(context, pickers);
        minutePicker = createPicker(context, pickers);
        root.addView(pickers);

        dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month wheel holds 1 to 12, not Calendar's 0 to 11, so values print as they
                // are: 2024, 3, 5 gives "2024-03-05", plus " 09:07" when time is shown.
                String time = String.format(Locale.CHINA, "%04d-%02d-%02d", yearPicker.getValue(),
                        monthPicker.getValue(), dayPicker.getValue());
                if (showTime) {
                    time += String.format(Locale.CHINA, " %02d:%02d", hourPicker.getValue(), minutePicker.getValue());
                }
                handler.handle(time);
                dialog.dismiss();
            }
        });
    }

    private TextView createButton(Context context, String text, int gravity) {
        TextView textView = new TextView(context);
        // 15 dp in pixels: density 2.0 gives 30 px.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setGravity(gravity);
        // Width 0 with weight 1 splits the row evenly between the two buttons.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return textView;
    }

    private NumberPicker createPicker(Context context, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the wheel's inner text field, so it scrolls but cannot be typed into.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Every wheel shares this listener, so any change reruns updateRanges.
        picker.setOnValueChangedListener(this);
        // Same even split: five wheels of equal width.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void showSpecificTime(boolean show) {
        showTime = show;
        hourPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        yearPicker.setWrapSelectorWheel(isLoop);
        monthPicker.setWrapSelectorWheel(isLoop);
        dayPicker.setWrapSelectorWheel(isLoop);
        hourPicker.setWrapSelectorWheel(isLoop);
        minutePicker.setWrapSelectorWheel(isLoop);
    }

    // time 为 "yyyy-MM-dd HH:mm"，作为初始选中值
    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        try {
            // On a parse failure selected stays at the current time and is then clamped into
            // range.
            selected.setTime(new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: bounds 2024-03-15 to 2024-12-31 and time 2023-01-01 open at 2024-03-15.
        if (selected.before(startCalendar)) {
            selected = (Calendar) startCalendar.clone();
        } else if (selected.after(endCalendar)) {
            selected = (Calendar) endCalendar.clone();
        }
        yearPicker.setMinValue(startCalendar.get(Calendar.YEAR));
        yearPicker.setMaxValue(endCalendar.get(Calendar.YEAR));
        yearPicker.setValue(selected.get(Calendar.YEAR));
        // Adding 1 turns Calendar's 0-based month into the wheel's 1 to 12.
        updateRanges(selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // All four are re-read, not just the changed wheel; a year change is picked up because
        // updateRanges reads yearPicker itself.
        updateRanges(monthPicker.getValue(), dayPicker.getValue(), hourPicker.getValue(), minutePicker.getValue());
    }

    // 按当前年月和起止时间调整月、日、时、分的可选范围，保持选中值在范围内
    private void updateRanges(int month, int day, int hour, int minute) {
        // Example with start 2024-03-15 10:30 and end 2024-12-31 23:59, year 2024: months 3 to 12;
        // month 3 gives days 15 to 31; day 15 gives hours 10 to 23; hour 10 gives minutes 30 to
        // 59. Month 4 instead gives days 1 to 30 and every later wheel its full range.
        int year = yearPicker.getValue();
        boolean atStart = year == startCalendar.get(Calendar.YEAR);
        boolean atEnd = year == endCalendar.get(Calendar.YEAR);
        month = setRange(monthPicker, atStart ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                atEnd ? endCalendar.get(Calendar.MONTH) + 1 : 12, month);
        // atStart and atEnd stay true only while every higher wheel equals the bound's value, so a
        // lower wheel is limited only then.
        atStart &= month == startCalendar.get(Calendar.MONTH) + 1;
        atEnd &= month == endCalendar.get(Calendar.MONTH) + 1;
        Calendar monthCalendar = Calendar.getInstance();
        // Day 1 so getActualMaximum reads this month's length, e.g. 29 for February 2024.
        monthCalendar.set(year, month - 1, 1);
        day = setRange(dayPicker, atStart ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? endCalendar.get(Calendar.DAY_OF_MONTH) : monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        atStart &= day == startCalendar.get(Calendar.DAY_OF_MONTH);
        atEnd &= day == endCalendar.get(Calendar.DAY_OF_MONTH);
        hour = setRange(hourPicker, atStart ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour);
        atStart &= hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        atEnd &= hour == endCalendar.get(Calendar.HOUR_OF_DAY);
        setRange(minutePicker, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, minute);
    }

    private int setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Example: day 31 after switching to a 30-day month becomes 30.
        int clamped = Math.max(min, Math.min(max, value));
        picker.setValue(clamped);
        // The clamped value is returned so the next wheel's bound check uses what this wheel
        // shows.
        return clamped;
    }
}
