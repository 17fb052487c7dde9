/*
 * Applies per-device feature switches for a few phone models. A lazily built singleton exposes one
 * method per vendor; each turns the model string into an enum constant name with toEnumName, looks
 * it up in that vendor's enum and, for listed models, sets static FeatureFlags fields. A model
 * with no matching constant, or a null model, makes the lookup throw, which is caught, so no flag
 * changes. Flags are only ever set, never reset, so calling several vendor methods accumulates
 * their effects.
 */
package com.tencent.mtt.base.utils.device;

public class DeviceConfigManager implements DeviceConfig {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile DeviceConfigManager instance = null;

    private DeviceConfigManager() {
    }

    public static DeviceConfigManager getInstance() {
        if (instance == null) {
            synchronized (DeviceConfigManager.class) {
                if (instance == null) {
                    instance = new DeviceConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据三星机型设置功能开关
     *
     * @param model
     */
    @Override
    public synchronized void applySamsungModel(String model) {
        try {
            // For example "GT-S5830i" becomes "_GT_S5830I", which selects the first case below.
            Object o = SamsungModel.valueOf(toEnumName(model));
            switch ((SamsungModel) o) {
                case _GT_S5830I:
                    FeatureFlags.samsungEnabled = false;
                    break;
                case _SCH_I699:
                    FeatureFlags.launcherEnabled = true;
                    FeatureFlags.launcherUri = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
                    break;
                case _GT_I8160:
                    FeatureFlags.launcherEnabled = true;
                    FeatureFlags.launcherUri = "content://com.sec.android.app.twlauncher.settings/favorites?notify=true";
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void applyLenovoModel(String model) {
        Object o;
        try {
            // Only the lookup is guarded here, so an unknown or null model returns early before
            // the switch.
            o = LenovoModel.valueOf(toEnumName(model));
        } catch (Exception e) {
            return;
        }
        switch ((LenovoModel) o) {
            case _LENOVO_P700:
                FeatureFlags.lenovoEnabled = true;
                break;
            case _LENOVO_S880:
                FeatureFlags.lenovoEnabled = true;
                break;
        }
    }

    @Override
    public synchronized void applyZteModel(String model) {
        Object o;
        try {
            o = ZteModel.valueOf(toEnumName(model));
        } catch (Exception e) {
            return;
        }
        switch ((ZteModel) o) {
            case _ZTE_T_U960S:
                FeatureFlags.launcherEnabled = true;
                FeatureFlags.zteFlagEnabled = false;
                break;
        }
    }

    @Override
    public synchronized void applyHuaweiModel(String model) {
        Object o;
        try {
            o = HuaweiModel.valueOf(toEnumName(model));
        } catch (Exception e) {
            return;
        }
        switch ((HuaweiModel) o) {
            // Both models fall through to the same launcher settings.
            case _HUAWEI_Y_220T:
            case _HUAWEI_C8650_:
                FeatureFlags.launcherEnabled = true;
                FeatureFlags.launcherUri = "content://com.huawei.launcher3.settings/favorites?notify=true";
                break;
            case _HUAWEI_Y210_0010:
                FeatureFlags.launcherEnabled = true;
                FeatureFlags.launcherUri = "content://com.huawei.launcher3.settings/favorites?notify=true";
                break;
        }
    }

    // 机型名转为枚举常量名：加前缀"_"，把"-"、"+"和空白换成"_"，再转大写
    private String toEnumName(String model) {
        // The leading underscore keeps the result a valid Java identifier even when a model starts
        // with a digit. Each matched character is replaced on its own, so "HUAWEI Y 220T" gives
        // "_HUAWEI_Y_220T" and two spaces give two underscores.
        StringBuffer buff = new StringBuffer("_");
        buff.append(model.replaceAll("[-\\s+]", "_").toUpperCase());

        return buff.toString();
    }
}
