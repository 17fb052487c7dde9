/*
 * Describes the current user and device for requests: guid, qua, imei, user id and channel. The
 * constructor fills these from the telephony service and app-info helpers, and the setters let
 * callers override them. writeTo and readFrom move the fields through JCE tags 0 to 4, with guid
 * and qua required.
 */
package MTT;

import android.telephony.TelephonyManager;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public final class CommUserBase extends com.qq.taf.jce.JceStruct implements Cloneable {
    public byte guid[];
    public String qua;
    public String imei;
    public String userId;
    public String channel;

    /**
     * Empty-string defaults are set first, so each field keeps a value even if a later lookup
     * yields nothing.
     */
    public CommUserBase()
    {
        guid = null;
        qua = "";
        imei = "";
        userId = "";
        channel = "";
        TelephonyManager telephonyManager = DeviceUtils.getTelephonyManager();
        if (telephonyManager != null)
        {
            // getDeviceId can throw, for example a SecurityException when phone-state permission
            // is missing. The catch leaves imei as the empty string set above.
            try {
                String imei = telephonyManager.getDeviceId();
                if (!StringUtils.isEmpty(imei))
                    setImei(imei);
            } catch (Exception e) {
            }
        }
        byte[] _guid = BrowserEngineManager.getInstance().getWupNetworking().getGuid();
        // The guid from getWupNetworking is used only when getIdentity returns non-null and the
        // guid has at least one byte. Otherwise the 16-byte fallback below is used.
        if (AppInfoUtils.getIdentity() != null && _guid.length > 0){
            setGuid(_guid);
        }
        else
        {
            // fall back to an all-zero guid
            setGuid(new byte[16]);
        }
        // Surrounding whitespace is trimmed from the channel before it is stored.
        setChannel(AppInfoUtils.getChannel().trim());
        setQua(AppInfoUtils.getQua());
    }

    public void setGuid(byte[] _guid)
    {
        guid = _guid;
    }

    public void setQua(String _qua)
    {
        qua = _qua;
    }

    public void setImei(String _imei)
    {
        imei = _imei;
    }

    public void setChannel(String _channel)
    {
        channel = _channel;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        // guid and qua are written unconditionally, matching readFrom, which treats tags 0 and 1
        // as required. Decoding a stream that lacks either tag therefore fails, instead of quietly
        // using a default.
        jceoutputstream.write(guid, 0);
        jceoutputstream.write(qua, 1);
        if(imei != null)
            jceoutputstream.write(imei, 2);
        if(userId != null)
            jceoutputstream.write(userId, 3);
        if(channel != null)
            jceoutputstream.write(channel, 4);
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // The one-byte array is a static template that makes tag 0 decode as a byte array.
        if(__cache_guid == null)
        {
            __cache_guid = (( new byte[] {
                0
            }
            ));
        }
        guid = (byte[])jceinputstream.read(__cache_guid, 0, true);
        qua = jceinputstream.readString(1, true);
        imei = jceinputstream.readString(2, false);
        userId = jceinputstream.readString(3, false);
        channel = jceinputstream.readString(4, false);
    }
    static byte __cache_guid[];
}
