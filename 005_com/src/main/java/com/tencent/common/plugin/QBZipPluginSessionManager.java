package com.tencent.common.plugin;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The zip plugin sessions, one per plugin type. Types 1 (video decoder) and 2 (qvod) are fixed;
 * other plugins get a type when their short name is first looked up. A plugin's files live in
 * files/plugins/com.tencent.qb.plugin.&lt;short name&gt;/.
 */
public class QBZipPluginSessionManager {
    /** Video decoding modes; value() is what the video engine stores. */
    public enum DecodeType {
        UNKNOW(-1), SOFTWARE(0), HARDWARE(1), MEDIACODEC(2), HWANDMC(3), HWNALU(4);

        private final int mValue;

        DecodeType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    private static final int TYPE_VIDEO_DECODER = 1;
    private static final int TYPE_QVOD = 2;
    private static final String NAME_PREFIX = "com.tencent.qb.plugin.";
    private static final int FIRST_DYNAMIC_TYPE = 100;

    private static QBZipPluginSessionManager sInstance;
    private final Context mContext;
    private final Map<Integer, String> mNames = new HashMap<Integer, String>();
    private final Map<Integer, QBZipPluginSession> mSessions = new HashMap<Integer, QBZipPluginSession>();
    private int mNextType = FIRST_DYNAMIC_TYPE;

    private QBZipPluginSessionManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mNames.put(TYPE_VIDEO_DECODER, NAME_PREFIX + "videodecoder");
        mNames.put(TYPE_QVOD, NAME_PREFIX + "qvod");
    }

    public static synchronized QBZipPluginSessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBZipPluginSessionManager(context);
        }
        return sInstance;
    }

    /** The type of the plugin with this short name (e.g. "egret"), given one on first use. */
    public synchronized int getPluginType(String shortName) {
        String name = NAME_PREFIX + shortName;
        for (Map.Entry<Integer, String> e : mNames.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        int type = mNextType++;
        mNames.put(type, name);
        return type;
    }

    /** Full plugin name of the type, or null for an unknown type. */
    public synchronized String getPluginName(int type) {
        return mNames.get(type);
    }

    /** The session of the type; a non-null callback becomes its load callback. */
    public synchronized QBZipPluginSession getPluginSession(int type, QBZipPluginSession.ILoadLibsCallback callback) {
        QBZipPluginSession session = mSessions.get(type);
        if (session == null) {
            String name = mNames.get(type);
            if (name == null) {
                name = NAME_PREFIX + "type" + type;
                mNames.put(type, name);
            }
            File dir = new File(new File(mContext.getFilesDir(), "plugins"), name);
            session = new QBZipPluginSession(type, name, dir);
            mSessions.put(type, session);
        }
        if (callback != null) {
            session.setLoadCallback(callback);
        }
        return session;
    }

    /** Bytes of the type's local libraries, 0 when absent. */
    public int getSOSize(int type) {
        return getPluginSession(type, null).getPluginSize(getPluginName(type));
    }
}
