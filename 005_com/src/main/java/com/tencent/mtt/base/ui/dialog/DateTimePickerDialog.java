/*
 * Shows the platform date or time picker for a chosen mode and reports the pick as a formatted
 * string through a ValueCallback. show builds both dialogs, seeded with the current date and time,
 * then opens the date picker for the five modes other than TIME, which opens the time picker
 * directly. onDateSet stores the date in fields and either formats the result at once (DATE, WEEK,
 * MONTH) or opens the time picker. onTimeSet stores hour and minute and formats TIME, or a
 * date-time built from the date saved earlier. So setPickerMode and setValueCallback belong before
 * show, and for the date-time modes the date callback must run before the time callback.
 */
package com.tencent.mtt.base.ui.dialog;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 原生日期，时间，周，月份选择器
 */
@TargetApi(7)
public class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /** 选择器弹框类型 */
    public enum PickerMode {
        /**
         * DATE, WEEK and MONTH finish after the date picker, TIME uses only the time picker, and
         * the two DATETIME modes chain the date picker into the time picker.
         */
        DATE,
        TIME,
        WEEK,
        DATETIME_UTC,
        DATETIME_LOCAL,
        MONTH
    }

    /**
     * Receives the formatted result; both listener methods call it without a null check, so it
     * must be set before a picker reports a choice.
     */
    ValueCallback<String> valueCallback;
    /** 已选择的年份 */
    int year;
    /** 已选择的月份（0~11） */
    int month;
    /** 已选择的日期 */
    int day;
    /** 已选择的小时（0~23） */
    int hour;
    /** 已选择的分钟（0~59） */
    int minute;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Used when setPickerMode is never called, giving a date then a time and a result without an
     * offset.
     */
    PickerMode pickerMode = PickerMode.DATETIME_LOCAL;

    public void setValueCallback(ValueCallback<String> valueCallback) {
        this.valueCallback = valueCallback;
    }

    public void setPickerMode(PickerMode mode) {
        this.pickerMode = mode;
    }

    /**
     * Does nothing when ctx is null. Each call builds both dialogs anew, so the time dialog that
     * onDateSet opens later is the one created here with the current hour and minute in 24-hour
     * form.
     */
    public void show(Context ctx) {
        if (ctx != null) {
            final Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            datePickerDialog = new DatePickerDialog(ctx, this, year, month, day);
            timePickerDialog = new TimePickerDialog(ctx, this, hour, minute, true);

            if (pickerMode == PickerMode.DATE || pickerMode == PickerMode.WEEK || pickerMode == PickerMode.DATETIME_UTC
                || pickerMode == PickerMode.DATETIME_LOCAL || pickerMode == PickerMode.MONTH) {
                datePickerDialog.show();
            } else if (pickerMode == PickerMode.TIME) {
                timePickerDialog.show();
            }

        }
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        String result = "";
        boolean showTimePicker = false;
        switch (this.pickerMode) {
            case DATE:
                // The picker's month is 0-based, hence the +1: month 11 prints as 12, and day 5
                // prints as 05.
                result = String.format(Locale.US, "%04d-%02d-%02d", this.year, this.month + 1, this.day);
                break;
            case WEEK:
                final Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setMinimalDaysInFirstWeek(4);
                calendar.set(Calendar.YEAR, this.year);
                calendar.set(Calendar.MONTH, this.month);
                calendar.set(Calendar.DAY_OF_MONTH, this.day);
                // Weeks start on Monday and week 1 holds the year's first Thursday.
                final int week = calendar.get(Calendar.WEEK_OF_YEAR);
                // The year in the result follows the week, not the calendar date. A December day
                // that falls in week 1 counts toward the next year, and a January day in week 52
                // or 53 counts toward the previous one. For example, picked year Y, January, week
                // 53 prints (Y-1)-W53.
                int weekYear = this.year;
                if (this.month == Calendar.DECEMBER && week == 1) {
                    weekYear++;
                } else if (this.month == Calendar.JANUARY && week >= 52) {
                    weekYear--;
                }
                result = String.format(Locale.US, "%04d-W%02d", weekYear, week);
                break;
            case MONTH:
                result = String.format(Locale.US, "%04d-%02d", this.year, this.month + 1);
                break;
            case TIME:
                showTimePicker = true;
                break;
            case DATETIME_UTC:
                showTimePicker = true;
                break;
            case DATETIME_LOCAL:
                showTimePicker = true;
                break;
            default:
                break;
        }

        // The date-time modes defer the callback to onTimeSet, which reads the year, month and day
        // stored above.
        if (showTimePicker) {
            timePickerDialog.show();
        } else {
            valueCallback.onReceiveValue(result);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        this.hour = hour;
        this.minute = minute;

        String result = "";
        switch (this.pickerMode) {
            case TIME:
                result = String.format(Locale.US, "%02d:%02d", this.hour, this.minute);
                break;
            case DATETIME_UTC:
                final Calendar calendar = Calendar.getInstance();
                // Seconds are forced to 0 so they match the minute-level result.
                calendar.set(this.year, this.month, this.day, this.hour, this.minute, 0);
                // The offset is taken for the picked date and time.
                // Milliseconds are turned into minutes: a zone eight hours ahead gives 28,800,000
                // ms, which is 480 minutes, printed "+08:00". Minus 210 minutes prints "-03:30",
                // and zero prints "Z".
                final int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
                final int dstOffset = calendar.get(Calendar.DST_OFFSET);
                // DST_OFFSET is added so that a summer date in a zone that shifts its clocks
                // reports the shifted offset.
                final int offset = (zoneOffset + dstOffset) / (60 * 1000);
                String offsetString = "Z";
                if (offset != 0) {
                    final char sign = offset >= 0 ? '+' : '-';
                    offsetString = String.format(Locale.US, "%c%02d:%02d", sign, Math.abs(offset) / 60, Math.abs(offset) % 60);
                }
                result = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d%s", this.year, this.month + 1, this.day,
                    this.hour, this.minute, offsetString);
                break;
            case DATETIME_LOCAL:
                result = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d", this.year, this.month + 1, this.day,
                    this.hour, this.minute);
                break;
            default:
                break;
        }
        // For a mode with no case here the callback still runs and receives an empty string.
        valueCallback.onReceiveValue(result);
    }
}
