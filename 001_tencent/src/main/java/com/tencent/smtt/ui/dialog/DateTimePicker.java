/*
 * Lets the user pick a date, a time or both through Android dialogs, then hands the result to a
 * ValueCallback as a formatted string. show() builds both dialogs seeded with the current date and
 * time and opens the date dialog for every type except TIME. onDateSet either delivers DATE, WEEK
 * or MONTH at once, or stores the date in fields and opens the time dialog. onTimeSet then
 * combines that date with the time. setUploadMessage must be called before any dialog is
 * confirmed, because both callbacks call mUploadMessage without a null check.
 */
package com.tencent.smtt.ui.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    
    public enum DateTimeType {
        DATE,
        TIME,
        WEEK,
        DATETIME_UTC,
        DATETIME_LOCAL,
        MONTH        
    };

    private ValueCallback<String> mUploadMessage;
    
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    
    /**
     * Picked values are kept in fields between onDateSet and onTimeSet. The month is zero-based,
     * as Calendar gives it.
     */
    int mYear;
    int mMonthOfYear;
    int mDayOfMonth;
    int mHourOfDay;
    int mMinute;
    
    /**
     * Stays DATETIME_LOCAL unless seteDateTimeType is called before show().
     */
    DateTimeType eDateTimeType = DateTimeType.DATETIME_LOCAL;
    
    public void setUploadMessage(ValueCallback<String> uploadMessage) {
        this.mUploadMessage = uploadMessage;
    }
    
    public void seteDateTimeType(DateTimeType eDateTimeType) {
        this.eDateTimeType = eDateTimeType;
    }
    
    /**
     * A null context returns without building or showing anything. Each call replaces both
     * dialogs.
     */
    public void show(Context context) {
        if (context == null) {
            return;
        }
        
        int year;
        int month;
        int day;
        int hour;
        int minute;
        
        Calendar calendar = Calendar.getInstance();
        
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        
        mDatePickerDialog = new DatePickerDialog(context, this, year, month, day);
        mTimePickerDialog = new TimePickerDialog(context, this, hour, minute, true/*24h*/);

        // Every type except TIME starts with the date dialog. The two DATETIME types reach the
        // time dialog later, through onDateSet.
        if (eDateTimeType == DateTimeType.DATE   
                || eDateTimeType == DateTimeType.WEEK 
                || eDateTimeType == DateTimeType.DATETIME_UTC 
                || eDateTimeType == DateTimeType.DATETIME_LOCAL 
                || eDateTimeType == DateTimeType.MONTH){
            mDatePickerDialog.show();
        } else if (eDateTimeType == DateTimeType.TIME) {
            mTimePickerDialog.show();
        }
    }
    
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        mYear = year;
        mMonthOfYear = monthOfYear;
        mDayOfMonth = dayOfMonth;
        
       String strDateTime = "";
       boolean bUpdateMessage = true;
       
       // The three types that need a time leave strDateTime empty and only record the date.
       switch(eDateTimeType) {
           case TIME:
           case DATETIME_UTC:
           case DATETIME_LOCAL:
               bUpdateMessage = false;
               break;
           case MONTH:
               // The month is stored zero-based, so monthOfYear 0 prints as "01".
               strDateTime = String.format(Locale.US, "%04d-%02d", mYear, mMonthOfYear + 1);
               break;
           case WEEK:
               // Only year, month and day are set on top of the current instant, so the week
               // number depends only on the picked date.
               Calendar c = Calendar.getInstance();
               c.setFirstDayOfWeek(Calendar.MONDAY);
               c.setMinimalDaysInFirstWeek(4);
               c.set(Calendar.YEAR, mYear);
               c.set(Calendar.MONTH, mMonthOfYear);
               c.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
               // Weeks start on Monday and week 1 holds the year's first Thursday.
               int nWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);
               int nWeekYear = mYear;
               // A late-December day in week 1 belongs to the next year's numbering, and an
               // early-January day in week 52 or 53 belongs to the previous year's. For example,
               // December of year Y in week 1 prints "Y+1-W01".
               if (mMonthOfYear == Calendar.DECEMBER && nWeekOfYear == 1) {
                   nWeekYear = mYear + 1;
               } else if (mMonthOfYear == Calendar.JANUARY && nWeekOfYear >= 52) {
                   nWeekYear = mYear - 1;
               }
               strDateTime = String.format(Locale.US, "%04d-W%02d",nWeekYear,nWeekOfYear);
               break;
           case DATE:
               strDateTime = String.format(Locale.US, "%04d-%02d-%02d",mYear, mMonthOfYear + 1, mDayOfMonth);
               break;
       }
        
       Log.v("DateTime in DateTimePicker:", strDateTime);
       // For TIME and the DATETIME types nothing is delivered yet. The time dialog, built in
       // show(), is opened instead.
       if (bUpdateMessage) {
           mUploadMessage.onReceiveValue(strDateTime);
       } else {
           mTimePickerDialog.show();
       }       
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
        
        String strDateTime = "";
        switch(eDateTimeType) {
            case TIME:
                // Uses the 24-hour value, so hour 9 and minute 5 give "09:05".
                strDateTime = String.format(Locale.US, "%02d:%02d", mHourOfDay, mMinute);
                break;
            case DATETIME_UTC:
                //"yyyy-MM-ddTHH:mmTZD" 
                Calendar c = Calendar.getInstance();
                // Uses the default time zone, so the offset found below is the one in force at the
                // picked moment, DST included.
                c.set(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay, mMinute, 0);
                
                int utcOffset = 0;
                // The offset is taken for the picked date and time. For
                // example, 28800000 ms plus 0 ms DST gives 480 minutes and "+08:00", and -18000000
                // ms gives -300 minutes and "-05:00".
                utcOffset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET); // milliseconds
                // Integer division in milliseconds per minute. Whole-minute offsets convert
                // exactly.
                int utcOffset_minutes = utcOffset / (60 * 1000);
                String strUTCOffset = "";
                if (utcOffset_minutes != 0) {
                    char _UTCPrefix = (utcOffset_minutes >= 0) ? '+' : '-';
                    strUTCOffset = String.format(Locale.US, "%c%02d:%02d",_UTCPrefix,Math.abs(utcOffset_minutes) / 60,  Math.abs(utcOffset_minutes) % 60);
                } else {
                    // A zero total offset is written as "Z" instead of "+00:00".
                    strUTCOffset = "Z";
                }
                strDateTime = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d%s",
                        mYear, mMonthOfYear + 1, mDayOfMonth, mHourOfDay, mMinute, strUTCOffset);
                break;
            case DATETIME_LOCAL:
                strDateTime = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d",
                        mYear, mMonthOfYear + 1, mDayOfMonth, mHourOfDay, mMinute);
                break;
            // DATE, WEEK and MONTH are not chained to the time dialog by this class. If onTimeSet
            // runs for them anyway, an empty string is delivered.
            default:
                break;

        }
        // For TIME the date fields are not read, so they may still hold values from an earlier
        // pick.
        mUploadMessage.onReceiveValue(strDateTime);
    }

}
