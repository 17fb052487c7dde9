package com.tencent.mtt.base.utils.device;

/**
 * Models (as DeviceConfigManager.toEnumName writes them) that need their own shortcut settings.
 */
public enum LenovoModel {
    _LENOVO_P700, _LENOVO_S880
}
