package com.tencent.mtt.browser.bookmark.engine;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a where clause given to BookmarkProvider names only allowed columns.
 */
public class SelectionFilter {
    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final String[] KEYWORDS = { "and", "or", "not", "null", "is", "in", "like", "glob",
            "between", "escape", "collate", "nocase" };

    /** Throws IllegalArgumentException when a word outside quotes is neither a keyword nor allowed. */
    public static void validate(String selection, Set<String> allowed) {
        if (selection == null) {
            return;
        }
        String plain = selection.replaceAll("'([^']|'')*'", "?");
        Matcher m = WORD.matcher(plain);
        while (m.find()) {
            String word = m.group();
            if (allowed.contains(word) || isKeyword(word.toLowerCase(Locale.US))) {
                continue;
            }
            throw new IllegalArgumentException("invalid column in selection: " + word);
        }
    }

    private static boolean isKeyword(String word) {
        for (String k : KEYWORDS) {
            if (k.equals(word)) {
                return true;
            }
        }
        return false;
    }
}
