package com.tencent.mtt.base.utils.device;

/**
 * Models (as DeviceConfigManager.toEnumName writes them) that need their own shortcut settings.
 */
public enum SamsungModel {
    _GT_S5830I, _SCH_I699, _GT_I8160
}
