package com.tencent.smtt.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Which network operator runs a QProxy address, for the statistics. Addresses are matched by
 * their longest known prefix; an address no prefix covers has no operator ("").
 */
public class IPOperatorDictionary {
    private static IPOperatorDictionary sInstance;

    private final Map<String, String> mOperators = new HashMap<String, String>();

    public static synchronized IPOperatorDictionary getInstance() {
        if (sInstance == null) {
            sInstance = new IPOperatorDictionary();
        }
        return sInstance;
    }

    /** The operator tag of the QProxy at this address, "" when unknown. */
    public String getQProxyOperator(String ip) {
        if (ip == null) {
            return "";
        }
        synchronized (mOperators) {
            String prefix = ip;
            while (prefix.length() > 0) {
                String tag = mOperators.get(prefix);
                if (tag != null) {
                    return tag;
                }
                int dot = prefix.lastIndexOf('.');
                prefix = dot < 0 ? "" : prefix.substring(0, dot);
            }
        }
        return "";
    }
}
