package com.tencent.mtt.browser.safety;

/**
 * Debug switches (debug page) for the safety warnings: show the strong warning for shopping sites
 * and for low-risk sites.
 */
public class SafetyDebugSettings {
    private static boolean shoppingStrongOp;
    private static boolean lowRiskStrongOp;

    public static boolean isShoppingStrongOp() {
        return shoppingStrongOp;
    }

    public static void setShoppingStrongOp(boolean on) {
        shoppingStrongOp = on;
    }

    public static boolean isLowRiskStrongOp() {
        return lowRiskStrongOp;
    }

    public static void setLowRiskStrongOp(boolean on) {
        lowRiskStrongOp = on;
    }
}
