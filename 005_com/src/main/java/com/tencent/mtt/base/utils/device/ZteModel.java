package com.tencent.mtt.base.utils.device;

/**
 * Models (as DeviceConfigManager.toEnumName writes them) that need their own shortcut settings.
 */
public enum ZteModel {
    _ZTE_T_U960S
}
