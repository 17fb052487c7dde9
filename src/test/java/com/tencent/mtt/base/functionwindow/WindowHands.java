package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.browser.menu.BrowserMenuView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A user's hands on the app AppStarter started: menu items, the function window's bar buttons
 * (title bar #101: slot 0 left, 1 right; tool bar #103: slot 2 left, 3 right), rows by their text.
 * After each action the app settles as AppStarter lets it (activities it starts are started).
 */
public final class WindowHands {
    public final AppStarter starter = new AppStarter();

    public Activity start(String url) throws Exception {
        return starter.start(null, url);
    }

    public void settle() {
        ReflectionHelpers.callInstanceMethod(starter, "settle",
                ClassParameter.from(Application.class, RuntimeEnvironment.getApplication()));
    }

    public Activity front() {
        return starter.front();
    }

    public View root() {
        return front().getWindow().getDecorView();
    }

    /** The main menu's item with this id, as the menu view hands a tap on. */
    public Activity menu(int id) {
        View item = new View(front());
        item.setId(id);
        new BrowserMenuView(front()).onClick(item);
        settle();
        return front();
    }

    public View titleButton(int slot) {
        return root().findViewById(101).findViewById(slot);
    }

    public View toolButton(int slot) {
        return root().findViewById(103).findViewById(slot);
    }

    /** The text a bar button shows ("" when it shows none). */
    public static String textOf(View button) {
        StringBuilder sb = new StringBuilder();
        for (View v : AppStarter.findByClass(button, TextView.class.getName())) {
            sb.append(((TextView) v).getText());
        }
        return sb.toString();
    }

    /** The first shown text view with this text, or null. */
    public View text(String text) {
        for (View v : AppStarter.findByClass(root(), TextView.class.getName())) {
            if (v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
                return v;
            }
        }
        return null;
    }

    public boolean shows(String text) {
        return text(text) != null;
    }

    /** Taps v where the user's finger reaches: the nearest clickable view at or above it. */
    public void tap(View v) {
        View c = v;
        while (c != null && !c.isClickable()) {
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        (c == null ? v : c).performClick();
        settle();
    }

    public void longPress(View v) {
        View c = v;
        while (c != null && !c.isLongClickable()) {
            c = c.getParent() instanceof View ? (View) c.getParent() : null;
        }
        (c == null ? v : c).performLongClick();
        settle();
    }

    /** The shown edit fields, top to bottom. */
    public java.util.List<EditText> fields() {
        java.util.List<EditText> out = new java.util.ArrayList<>();
        for (View v : AppStarter.findByClass(root(), EditText.class.getName())) {
            if (v.isShown()) {
                out.add((EditText) v);
            }
        }
        return out;
    }

    public static void type(EditText e, String text) {
        e.requestFocus();
        e.setText(text);
    }

    /** The row (a list's direct child) that shows this text. */
    public static View rowOf(View textView) {
        View v = textView;
        while (v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AbsListView)
                && !(((View) v.getParent()).getClass().getName().contains("RecyclerView"))) {
            v = (View) v.getParent();
        }
        return v;
    }

}
