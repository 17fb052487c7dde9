package com.tencent.mtt.base.stat;

import java.util.HashMap;

/**
 * One step (stage) of a content's statistics, e.g. a downloaded file being opened.
 */
public final class CommStatData extends com.qq.taf.jce.JceStruct implements Cloneable {
    public String contentId = "";
    public byte stage = 0;
    public String extra = "";

    public CommStatData() {
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream out) {
        if (contentId != null) {
            out.write(contentId, 0);
        }
        out.write(stage, 1);
        if (extra != null) {
            out.write(extra, 2);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream in) {
        contentId = in.readString(0, false);
        stage = in.read(stage, 1, false);
        extra = in.readString(2, false);
    }

    /** The fields as text, keyed by their names. */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("contentId", contentId);
        map.put("stage", Byte.toString(stage));
        map.put("extra", extra);
        return map;
    }
}
