package com.tencent.mtt.base.utils.device;

/**
 * Sets the FeatureFlags for a device model of each maker.
 */
public interface DeviceConfig {
    void applySamsungModel(String model);

    void applyLenovoModel(String model);

    void applyZteModel(String model);

    void applyHuaweiModel(String model);
}
