// Stands in for the JCE/WUP runtime (com.qq.taf.jce): a small tag-length-value codec written from its callers.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tagged fields that JceOutputStream writes. Fields must be read in ascending tag order;
 * an absent optional tag gives back the value passed in (or null for strings and containers), an
 * absent required tag throws JceDecodeException. Containers and structs are read by the shape of a
 * sample value: a map with one entry, a list with one element, a struct instance.
 */
public class JceInputStream {

    private ByteBuffer bs;
    private String encoding = "UTF-8";

    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    public JceInputStream(byte[] data, int pos) {
        bs = ByteBuffer.wrap(data);
        bs.position(pos);
    }

    public int setServerEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    private int readHead() {
        int b = bs.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with this tag; leaves the position unchanged and answers false if absent. */
    private boolean skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                int start = bs.position();
                readHead();
                if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                    bs.position(start);
                    return false;
                }
                if (headTag == tag) {
                    return true;
                }
                skipField(headType);
            }
        } catch (RuntimeException e) {
            throw new JceDecodeException("skip to tag " + tag + " failed: " + e);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new JceDecodeException("required tag " + tag + " not found");
        }
        return false;
    }

    private void skipToStructEnd() {
        do {
            readHead();
            skipField(headType);
        } while (headType != JceOutputStream.STRUCT_END);
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                skip(1);
                break;
            case JceOutputStream.SHORT:
                skip(2);
                break;
            case JceOutputStream.INT:
            case JceOutputStream.FLOAT:
                skip(4);
                break;
            case JceOutputStream.LONG:
            case JceOutputStream.DOUBLE:
                skip(8);
                break;
            case JceOutputStream.STRING1:
                skip(bs.get() & 0xFF);
                break;
            case JceOutputStream.STRING4:
                skip(bs.getInt());
                break;
            case JceOutputStream.MAP: {
                int n = read(0, 0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int n = read(0, 0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.BYTES: {
                readHead();
                int n = read(0, 0, true);
                skip(n);
                break;
            }
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO:
                break;
            default:
                throw new JceDecodeException("unknown type " + type);
        }
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    /**
     * Accepts any integer width up to LONG, whichever overload called it, and the callers then
     * narrow with a cast: a LONG field holding 4294967297 read as int gives 1. The real
     * JceInputStream throws a type mismatch when a field is wider than the type asked for.
     */
    private long readNumber(long n, int tag, boolean required) {
        if (!find(tag, required)) {
            return n;
        }
        switch (headType) {
            case JceOutputStream.ZERO:
                return 0;
            case JceOutputStream.BYTE:
                return bs.get();
            case JceOutputStream.SHORT:
                return bs.getShort();
            case JceOutputStream.INT:
                return bs.getInt();
            case JceOutputStream.LONG:
                return bs.getLong();
            default:
                throw new JceDecodeException("type mismatch at tag " + tag);
        }
    }

    public boolean read(boolean b, int tag, boolean required) {
        return readNumber(b ? 1 : 0, tag, required) != 0;
    }

    public byte read(byte b, int tag, boolean required) {
        return (byte) readNumber(b, tag, required);
    }

    public short read(short n, int tag, boolean required) {
        return (short) readNumber(n, tag, required);
    }

    public int read(int n, int tag, boolean required) {
        return (int) readNumber(n, tag, required);
    }

    public long read(long n, int tag, boolean required) {
        return readNumber(n, tag, required);
    }

    public float read(float n, int tag, boolean required) {
        if (!find(tag, required)) {
            return n;
        }
        if (headType == JceOutputStream.ZERO) {
            return 0;
        }
        if (headType == JceOutputStream.FLOAT) {
            return bs.getFloat();
        }
        throw new JceDecodeException("type mismatch at tag " + tag);
    }

    public double read(double n, int tag, boolean required) {
        if (!find(tag, required)) {
            return n;
        }
        switch (headType) {
            case JceOutputStream.ZERO:
                return 0;
            case JceOutputStream.FLOAT:
                return bs.getFloat();
            case JceOutputStream.DOUBLE:
                return bs.getDouble();
            default:
                throw new JceDecodeException("type mismatch at tag " + tag);
        }
    }

    public String readString(int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceOutputStream.STRING4) {
            len = bs.getInt();
        } else {
            throw new JceDecodeException("type mismatch at tag " + tag);
        }
        byte[] b = new byte[len];
        bs.get(b);
        try {
            return new String(b, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    public String read(String s, int tag, boolean required) {
        String r = readString(tag, required);
        return r == null ? s : r;
    }

    public byte[] read(byte[] sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType == JceOutputStream.BYTES) {
            readHead();
            int n = read(0, 0, true);
            byte[] b = new byte[n];
            bs.get(b);
            return b;
        }
        if (headType == JceOutputStream.LIST) {
            int n = read(0, 0, true);
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                b[i] = read(b[0], 0, true);
            }
            return b;
        }
        throw new JceDecodeException("type mismatch at tag " + tag);
    }

    /** Reads a struct into a fresh instance of the sample's class. */
    public JceStruct read(JceStruct sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch at tag " + tag);
        }
        JceStruct o;
        try {
            o = sample.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + sample.getClass().getName());
        }
        o.readFrom(this);
        skipToStructEnd();
        return o;
    }

    public <K, V> HashMap<K, V> readMap(Map<K, V> sample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.MAP) {
            throw new JceDecodeException("type mismatch at tag " + tag);
        }
        HashMap<K, V> m = new HashMap<>();
        int n = read(0, 0, true);
        if (n > 0) {
            Map.Entry<K, V> e = sample.entrySet().iterator().next();
            for (int i = 0; i < n; i++) {
                @SuppressWarnings("unchecked")
                K k = (K) read((Object) e.getKey(), 0, true);
                @SuppressWarnings("unchecked")
                V v = (V) read((Object) e.getValue(), 1, true);
                m.put(k, v);
            }
        }
        return m;
    }

    private ArrayList<Object> readList(Object elementSample, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.LIST) {
            throw new JceDecodeException("type mismatch at tag " + tag);
        }
        int n = read(0, 0, true);
        ArrayList<Object> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            l.add(read(elementSample, 0, true));
        }
        return l;
    }

    /**
     * Reads any value by the shape of the sample: boxed numbers, strings, byte arrays, structs,
     * maps (one sample entry), lists (one sample element) and object arrays (one sample element).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object read(Object sample, int tag, boolean required) {
        if (sample instanceof Byte) {
            return read(((Byte) sample).byteValue(), tag, required);
        } else if (sample instanceof Boolean) {
            return read(((Boolean) sample).booleanValue(), tag, required);
        } else if (sample instanceof Short) {
            return read(((Short) sample).shortValue(), tag, required);
        } else if (sample instanceof Integer) {
            return read(((Integer) sample).intValue(), tag, required);
        } else if (sample instanceof Long) {
            return read(((Long) sample).longValue(), tag, required);
        } else if (sample instanceof Float) {
            return read(((Float) sample).floatValue(), tag, required);
        } else if (sample instanceof Double) {
            return read(((Double) sample).doubleValue(), tag, required);
        } else if (sample instanceof String) {
            return readString(tag, required);
        } else if (sample instanceof byte[]) {
            return read((byte[]) sample, tag, required);
        } else if (sample instanceof JceStruct) {
            return read((JceStruct) sample, tag, required);
        } else if (sample instanceof Map) {
            return readMap((Map) sample, tag, required);
        } else if (sample instanceof List) {
            List l = (List) sample;
            if (l.isEmpty()) {
                throw new JceDecodeException("list sample without element at tag " + tag);
            }
            return readList(l.get(0), tag, required);
        } else if (sample != null && sample.getClass().isArray()) {
            Object[] a = (Object[]) sample;
            ArrayList<Object> l = readList(a[0], tag, required);
            if (l == null) {
                return null;
            }
            return l.toArray((Object[]) Array.newInstance(sample.getClass().getComponentType(), l.size()));
        }
        throw new JceDecodeException("cannot read type " + (sample == null ? "null" : sample.getClass().getName()));
    }
}
