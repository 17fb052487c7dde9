// Stands in for the JCE/WUP runtime (com.qq.jce.wup): request/response packets written from their callers.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A named call to a remote service (servant and function) carrying named values. Each value is
 * kept encoded together with its class name, so get() can rebuild it without a sample.
 * Wire form: a 4-byte big-endian length of the whole packet, then a JCE body with tags 1 request
 * id, 2 servant, 3 function, 4 return code, 5 values (name to (class name to bytes)).
 */
public class UniPacket {

    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private String encodeName = "UTF-8";
    private int returnCode;
    private HashMap<String, HashMap<String, byte[]>> data = new HashMap<>();

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put a null name or value");
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(value, 0);
        HashMap<String, byte[]> typed = new HashMap<>();
        typed.put(value.getClass().getName(), out.toByteArray());
        data.put(name, typed);
    }

    /** Rebuilds the value stored under this name, or null if there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> e = typed.entrySet().iterator().next();
        Object sample = sampleOf(e.getKey());
        JceInputStream in = new JceInputStream(e.getValue());
        in.setServerEncoding(encodeName);
        try {
            return (T) in.read(sample, 0, true);
        } catch (RuntimeException ex) {
            throw new ObjectCreateException("cannot decode " + name + ": " + ex.getMessage());
        }
    }

    /**
     * Only boxed scalars, String, byte[] and JceStruct classes with a no-argument constructor get
     * a sample here. A List or Map given to put() therefore makes get() throw
     * ObjectCreateException. The real WUP packet records full generic type names and can read such
     * values back.
     */
    private static Object sampleOf(String className) {
        switch (className) {
            case "java.lang.Boolean":
                return Boolean.FALSE;
            case "java.lang.Byte":
                return (byte) 0;
            case "java.lang.Short":
                return (short) 0;
            case "java.lang.Integer":
                return 0;
            case "java.lang.Long":
                return 0L;
            case "java.lang.Float":
                return 0f;
            case "java.lang.Double":
                return 0d;
            case "java.lang.String":
                return "";
            case "[B":
                return new byte[] {0};
            default:
                break;
        }
        try {
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            if (o instanceof JceStruct) {
                return o;
            }
        } catch (Exception e) {
            throw new ObjectCreateException("cannot create " + className);
        }
        throw new ObjectCreateException("unsupported value type " + className);
    }

    /**
     * The layout below belongs to this stub only. The real WUP packet encodes a RequestPacket
     * struct with version, packet type and other fields under different tags, so these bytes won't
     * match a real peer's.
     */
    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(requestId, 1);
        out.write(servantName, 2);
        out.write(funcName, 3);
        out.write(returnCode, 4);
        out.write(data, 5);
        byte[] body = out.toByteArray();
        ByteBuffer b = ByteBuffer.allocate(4 + body.length);
        b.putInt(4 + body.length);
        b.put(body);
        return b.array();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] buffer) {
        if (buffer == null || buffer.length < 4) {
            throw new IllegalArgumentException("packet too short");
        }
        JceInputStream in = new JceInputStream(buffer, 4);
        in.setServerEncoding(encodeName);
        requestId = in.read(0, 1, false);
        servantName = in.read("", 2, false);
        funcName = in.read("", 3, false);
        returnCode = in.read(0, 4, false);
        HashMap<String, byte[]> typedSample = new HashMap<>();
        typedSample.put("", new byte[] {0});
        HashMap<String, HashMap<String, byte[]>> sample = new HashMap<>();
        sample.put("", typedSample);
        HashMap<String, HashMap<String, byte[]>> m =
                (HashMap<String, HashMap<String, byte[]>>) in.read((Object) sample, 5, false);
        data = m != null ? m : new HashMap<String, HashMap<String, byte[]>>();
    }
}
