package com.selnotro.atwork.infrastructure.utils;

/**
 * Pinyin of a name for searching: Han characters written in Latin letters, all in lower case
 * (other letters are only lower-cased).
 */
public class PinyinUtil {

    private static android.icu.text.Transliterator sTransliterator;

    public static synchronized String toPinyin(String text) {
        if (null == text) {
            return "";
        }
        if (null == sTransliterator) {
            sTransliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sTransliterator.transliterate(text);
    }
}
