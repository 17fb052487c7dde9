// Stands in for the JCE/WUP runtime (com.qq.taf.jce): a small tag-length-value codec written from its callers.
package com.qq.taf.jce;

import java.util.Arrays;

/** Appends struct fields to a StringBuilder as readable text, one field per line or in one row. */
public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private static String text(Object o) {
        if (o instanceof byte[]) {
            return Arrays.toString((byte[]) o);
        }
        if (o instanceof JceStruct) {
            StringBuilder s = new StringBuilder("{\n");
            ((JceStruct) o).display(s, 1);
            return s.append("}").toString();
        }
        return String.valueOf(o);
    }

    public JceDisplayer display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        sb.append(text(value)).append('\n');
        return this;
    }

    public JceDisplayer displaySimple(Object value, boolean more) {
        sb.append(text(value));
        if (more) {
            sb.append('|');
        }
        return this;
    }
}
