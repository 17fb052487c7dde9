// Stands in for the JCE/WUP runtime (com.qq.taf.jce): a small tag-length-value codec written from its callers.
package com.qq.taf.jce;

/**
 * A record that writes its fields to a JceOutputStream and reads them back from a JceInputStream,
 * each field under its own tag. Structs are Serializable, so they can travel in a Bundle.
 */
public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    /** The struct encoded with UTF-8 strings. */
    public byte[] toByteArray() {
        return toByteArray("UTF-8");
    }

    /** The struct encoded with strings in this charset. */
    public byte[] toByteArray(String encoding) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        writeTo(out);
        return out.toByteArray();
    }
}
