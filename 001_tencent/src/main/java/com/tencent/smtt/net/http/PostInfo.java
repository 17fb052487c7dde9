package com.tencent.smtt.net.http;

import java.io.File;
import java.util.ArrayList;

/**
 * The body of a form POST as the renderer hands it over: a list of fields, each either bytes
 * (type 0) or a file to upload (type 1).
 */
public class PostInfo {

    /** One part of the body. */
    public static class FieldData {
        public int mType;
        public byte[] mDataBuf;
        public String mFilePath;
    }

    private final ArrayList<FieldData> mFieldDataList = new ArrayList<FieldData>();

    public ArrayList<FieldData> getFieldDataList() {
        return mFieldDataList;
    }

    /** True when a file is among the fields. */
    public boolean getHasEncodedFile() {
        for (FieldData field : mFieldDataList) {
            if (field.mType != 0) {
                return true;
            }
        }
        return false;
    }

    /** The total size of the files among the fields, in bytes. */
    public long getFileLength() {
        long length = 0;
        for (FieldData field : mFieldDataList) {
            if (field.mType != 0 && field.mFilePath != null) {
                length += new File(field.mFilePath).length();
            }
        }
        return length;
    }
}
