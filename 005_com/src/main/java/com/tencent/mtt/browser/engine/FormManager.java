package com.tencent.mtt.browser.engine;

/**
 * Saving of what is typed into page forms. A page may ask that its form data is not kept; the web
 * views read isSaveDisabled when they save a form.
 */
public class FormManager {
    private boolean saveDisabled;

    public void setSaveDisabled(boolean disabled) {
        saveDisabled = disabled;
    }

    public boolean isSaveDisabled() {
        return saveDisabled;
    }
}
