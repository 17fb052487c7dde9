/*
 * Sorts files into kinds by their lower-case extension and gives each kind a type code, an icon id
 * and an icon drawable. Each FileKind lists its own extensions, and a static map is built from
 * those lists when the class loads. Lookups read that map and fall back to FILE_EXT_UNKNOWN for
 * any extension not in it. Several kinds share one type code: five picture kinds use 2, six
 * document kinds use 5, and zip and torrent use 6. A type code can also be turned into a download
 * sub-directory name.
 */
package com.tencent.mtt.base.utils;

import com.tencent.mtt.intl.R;

import java.util.HashMap;
import java.util.Map;

/**
 * File kinds by extension. Type codes: 0 unknown, 1 apk, 2 picture, 3 video, 4 music,
 * 5 document, 6 archive, 9 web page.
 */
public class FileTypeUtils {

    /**
     * Each constant's id equals its position in declaration order, from 0 to 13, so inserting a
     * constant in the middle would make the ids and positions differ.
     */
    public enum FileIconType {
        FILE_ICON_OTHER(0), FILE_ICON_APK(1), FILE_ICON_PICTURE(2), FILE_ICON_VIDEO(3), FILE_ICON_MUSIC(4),
        FILE_ICON_TXT(5), FILE_ICON_WORD(6), FILE_ICON_EXCEL(7), FILE_ICON_PPT(8), FILE_ICON_PDF(9),
        FILE_ICON_EPUB(10), FILE_ICON_ZIP(11), FILE_ICON_WEBPAGE(12), FILE_ICON_TORRENT(13);

        public final int id;

        FileIconType(int id) {
            this.id = id;
        }
    }

    /**
     * FILE_EXT_UNKNOWN lists no extensions, so it never goes into the map and is only returned as
     * the fallback.
     */
    public enum FileKind {
        FILE_EXT_UNKNOWN((byte) 0, FileIconType.FILE_ICON_OTHER, R.drawable.filesystem_icon_default),
        FILE_EXT_APK((byte) 1, FileIconType.FILE_ICON_APK, R.drawable.filesystem_icon_apk, "apk"),
        FILE_EXT_JPG((byte) 2, FileIconType.FILE_ICON_PICTURE, R.drawable.filesystem_icon_photo, "jpg", "jpeg"),
        FILE_EXT_PNG((byte) 2, FileIconType.FILE_ICON_PICTURE, R.drawable.filesystem_icon_photo, "png"),
        FILE_EXT_GIF((byte) 2, FileIconType.FILE_ICON_PICTURE, R.drawable.filesystem_icon_photo, "gif"),
        FILE_EXT_BMP((byte) 2, FileIconType.FILE_ICON_PICTURE, R.drawable.filesystem_icon_photo, "bmp"),
        FILE_EXT_WEBP((byte) 2, FileIconType.FILE_ICON_PICTURE, R.drawable.filesystem_icon_photo, "webp"),
        FILE_EXT_VIDEO((byte) 3, FileIconType.FILE_ICON_VIDEO, R.drawable.filesystem_icon_video, "mp4", "3gp", "avi", "mkv", "flv", "rmvb", "rm", "wmv", "mov", "mpg", "mpeg", "ts", "m3u8", "webm", "f4v", "m4v", "asf"),
        FILE_EXT_MUSIC((byte) 4, FileIconType.FILE_ICON_MUSIC, R.drawable.filesystem_icon_music, "mp3", "wav", "wma", "aac", "ogg", "flac", "m4a", "amr", "ape", "mid", "midi"),
        FILE_EXT_TXT((byte) 5, FileIconType.FILE_ICON_TXT, R.drawable.filesystem_icon_document, "txt", "log", "ini"),
        FILE_EXT_WORD((byte) 5, FileIconType.FILE_ICON_WORD, R.drawable.filesystem_icon_document, "doc", "docx", "wps", "rtf"),
        FILE_EXT_EXCEL((byte) 5, FileIconType.FILE_ICON_EXCEL, R.drawable.filesystem_icon_document, "xls", "xlsx", "et", "csv"),
        FILE_EXT_PPT((byte) 5, FileIconType.FILE_ICON_PPT, R.drawable.filesystem_icon_document, "ppt", "pptx", "dps", "pps"),
        FILE_EXT_PDF((byte) 5, FileIconType.FILE_ICON_PDF, R.drawable.filesystem_icon_document, "pdf"),
        FILE_EXT_EPUB((byte) 5, FileIconType.FILE_ICON_EPUB, R.drawable.filesystem_icon_document, "epub"),
        FILE_EXT_ZIP((byte) 6, FileIconType.FILE_ICON_ZIP, R.drawable.filesystem_icon_zip, "zip", "rar", "7z", "tar", "gz", "bz2", "jar"),
        FILE_EXT_TORRENT((byte) 6, FileIconType.FILE_ICON_TORRENT, R.drawable.filesystem_icon_zip, "torrent"),
        FILE_EXT_WEBPAGE((byte) 9, FileIconType.FILE_ICON_WEBPAGE, R.drawable.filesystem_icon_webpage, "htm", "html", "mht", "mhtml", "xhtml", "qbs");

        /** The type code (see the class comment). */
        public final byte typeCode;
        /** The icon id of {@link FileIconType}. */
        public final int iconType;
        /** The drawable of the kind's file icon (its type code's placeholder). */
        public final int typeExtra;
        /**
         * Read only by the static initializer that fills BY_EXT.
         */
        final String[] exts;

        FileKind(byte typeCode, FileIconType icon, int typeExtra, String... exts) {
            this.typeCode = typeCode;
            // Only the numeric id is kept, so callers compare ints rather than FileIconType
            // constants.
            this.iconType = icon.id;
            this.typeExtra = typeExtra;
            this.exts = exts;
        }
    }

    /**
     * Filled once during class initialisation and only read after that. Keys are case-sensitive,
     * and if an extension were listed under two kinds, the later-declared kind would replace the
     * earlier one.
     */
    private static final Map<String, FileKind> BY_EXT = new HashMap<String, FileKind>();

    static {
        for (FileKind k : FileKind.values()) {
            for (String e : k.exts) {
                BY_EXT.put(e, k);
            }
        }
    }

    /** The kind of a lower-case extension without the dot. */
    public static FileKind getFileKindByExt(String ext) {
        // The match is exact, so "jpeg" gives FILE_EXT_JPG (type code 2) while "JPEG" or ".jpeg"
        // gives FILE_EXT_UNKNOWN. Null also gives FILE_EXT_UNKNOWN instead of a lookup error.
        FileKind k = ext == null ? null : BY_EXT.get(ext);
        return k == null ? FileKind.FILE_EXT_UNKNOWN : k;
    }

    /** The download sub-directory of a type code. */
    public static String getTypeDirName(byte typeCode) {
        // Codes 0, 7, 8 and every other value not listed here fall through to "Other". For
        // example, FILE_EXT_WEBPAGE's code 9 gives "WebPage".
        switch (typeCode) {
            case 1:
                return "Apk";
            case 2:
                return "Picture";
            case 3:
                return "Video";
            case 4:
                return "Music";
            case 5:
                return "Document";
            case 6:
                return "Zip";
            case 9:
                return "WebPage";
            default:
                return "Other";
        }
    }
}
