package com.selnotro.atwork.infrastructure.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of a name for searching: Han characters written in Latin letters, all in lower case
 * (other letters are only lower-cased).
 */
public class PinyinUtil {

    private static Transliterator sTransliterator;

    public static synchronized String toPinyin(String text) {
        if (null == text) {
            return "";
        }
        if (null == sTransliterator) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sTransliterator.transliterate(text);
    }
}
