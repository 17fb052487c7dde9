package com.tencent.mtt.base.utils.device;

/**
 * Models (as DeviceConfigManager.toEnumName writes them) that need their own shortcut settings.
 */
public enum HuaweiModel {
    _HUAWEI_Y_220T, _HUAWEI_C8650_, _HUAWEI_Y210_0010
}
