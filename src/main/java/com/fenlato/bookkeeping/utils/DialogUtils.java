/*
 * Static helpers that build and show AlertDialogs: a year-and-month picker, a year picker, and an
 * OK/cancel confirmation. Each one reports through its own single-method listener, and only the 确定
 * button calls it; 取消 or dismissing the dialog calls nothing.
 */
package com.fenlato.bookkeeping.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Pickers and confirmations shown as plain AlertDialogs. Months are 0-based, as in Calendar.
 */
public class DialogUtils {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month);
    }

    public interface OnYearSelectedListener {
        void onYearSelected(int year);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The year picker spans 50 years either side of the given year, so 2025 offers 1975 to 2075.
     * The month picker shows 1 to 12 and converts back, so month 0 shows as 1 and picking 3
     * reports 2.
     */
    public static void showMonthPickerDialog(Context context, int year, int month, OnDateSelectedListener listener) {
        NumberPicker yearPicker = picker(context, year - 50, year + 50, year);
        NumberPicker monthPicker = picker(context, 1, 12, month + 1);
        LinearLayout layout = new LinearLayout(context);
        // Width 0 with weight 1 splits the row evenly between the two pickers.
        layout.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(context)
                .setTitle("选择月份")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) ->
                        listener.onDateSelected(yearPicker.getValue(), monthPicker.getValue() - 1))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showYearPickerDialog(Context context, int year, OnYearSelectedListener listener) {
        NumberPicker yearPicker = picker(context, year - 50, year + 50, year);
        new AlertDialog.Builder(context)
                .setTitle("选择年份")
                .setView(yearPicker)
                .setPositiveButton("确定", (dialog, which) -> listener.onYearSelected(yearPicker.getValue()))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showConfirmDialog(Context context, String title, String message, OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> listener.onConfirm())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Min and max are set before the value because NumberPicker clamps the value to its current
     * range. Wrapping is turned off, so scrolling stops at the ends instead of jumping from max
     * back to min.
     */
    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        return picker;
    }
}
