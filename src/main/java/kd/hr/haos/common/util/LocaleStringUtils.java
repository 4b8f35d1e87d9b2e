/*
 * Compares multi-language texts language by language; a missing language and an empty text count
 * as the same, so {"zh_CN": "A"} equals {"zh_CN": "A", "en_US": ""}.
 */
package kd.hr.haos.common.util;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 多语言文本工具
 */
public class LocaleStringUtils {

    private LocaleStringUtils() {
    }

    /**
     * 多语言文本是否相同
     *
     * @param first  文本1
     * @param second 文本2
     * @return 每种语言的值都相同时为true；两者都为空时也为true
     */
    public static boolean isEquals(ILocaleString first, ILocaleString second) {
        if (first == null || second == null) {
            return first == second;
        }
        Set<String> langs = new HashSet<>(first.keySet());
        langs.addAll(second.keySet());
        for (String lang : langs) {
            if (!Objects.equals(normalize(first.get(lang)), normalize(second.get(lang)))) {
                return false;
            }
        }
        return true;
    }

    private static String normalize(String value) {
        return value == null ? "" : value;
    }
}
