package com.tencent.mtt.base.stat;

/**
 * The result of one network action of a module: direct or through the proxy, over mobile data
 * or not, succeeded or not, when and on which network type.
 */
public final class StatEvent extends com.qq.taf.jce.JceStruct implements Cloneable {
    public String module = "";
    public boolean direct = false;
    public boolean accessGprs = false;
    public boolean success = false;
    /** Seconds since the epoch. */
    public int occurTime = 0;
    public int apnType = 0;
    public String extra = "";

    public StatEvent() {
    }

    public StatEvent(String module, boolean direct, boolean accessGprs, boolean success, int occurTime, int apnType, String extra) {
        this.module = module;
        this.direct = direct;
        this.accessGprs = accessGprs;
        this.success = success;
        this.occurTime = occurTime;
        this.apnType = apnType;
        this.extra = extra;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream out) {
        if (module != null) {
            out.write(module, 0);
        }
        out.write(direct, 1);
        out.write(accessGprs, 2);
        out.write(success, 3);
        out.write(occurTime, 4);
        out.write(apnType, 5);
        if (extra != null) {
            out.write(extra, 6);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream in) {
        module = in.readString(0, false);
        direct = in.read(direct, 1, false);
        accessGprs = in.read(accessGprs, 2, false);
        success = in.read(success, 3, false);
        occurTime = in.read(occurTime, 4, false);
        apnType = in.read(apnType, 5, false);
        extra = in.readString(6, false);
    }
}
