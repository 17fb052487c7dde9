/*
 * Declares an empty public class with no fields or methods.
 */
package com.tencent.mtt.browser.update.upgrade;

public class UpdateBase {
}
