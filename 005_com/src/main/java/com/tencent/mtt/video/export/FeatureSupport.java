package com.tencent.mtt.video.export;

/**
 * Feature bits a new player is allowed to use (e.g. 16, 256 lite window, 2048 standard full
 * screen).
 */
public class FeatureSupport
{
    private long flags;

    public void addFeatureFlag(long flag)
    {
        flags |= flag;
    }

    public boolean support(long flag)
    {
        return (flags & flag) == flag;
    }
}
