package com.tencent.mtt.base.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

    /** An HTML date input: the date picker shows, and its set button answers "yyyy-MM-dd". */
    @Test
    public void datePickerAnswersIsoDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> values = new ArrayList<>();
        DateTimePickerDialog picker = new DateTimePickerDialog();
        picker.setValueCallback(values::add);
        picker.setPickerMode(DateTimePickerDialog.PickerMode.DATE);
        picker.show(activity);

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.updateDate(2024, 1, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("2024-02-09"), values);
    }

    /** An HTML week input: its set button answers the standard week (from Monday; week 1 holds the first Thursday) and its year. */
    @Test
    public void weekPickerAnswersIsoWeek() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> values = new ArrayList<>();
        DateTimePickerDialog picker = new DateTimePickerDialog();
        picker.setValueCallback(values::add);
        picker.setPickerMode(DateTimePickerDialog.PickerMode.WEEK);
        picker.show(activity);

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(2021, 0, 3); // a Sunday, in the last week of 2020
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("2020-W53"), values);
    }
}
