/*
 * Detects separator characters in organisation names and flags extension property names.
 * valideName uses a static regex that is built once from a fixed character set. Each instance
 * builds its own regex and separator string from the configured full-name separator when it is
 * constructed, and validName4Config and getSeparator use them. The ISV id and name are read once
 * during class initialisation and feed isExProperty.
 */
package kd.hr.haos.business.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;

/**
 * 特殊名称
 */
public class PatternUtil {
    /**
     * 默认特殊字符
     */
    private static final char[] SPECIAL_SEPARATORS = {'!', '_', '\\'};

    /**
     * These characters are always joined to the first character of the configured separator when
     * an instance builds its pattern.
     */
    private static final char[] PLATFORM_SPECIAL_SEPARATORS = {'\\'};

    /**
     * 初始化特殊字符正则表达式
     */
    private static final Pattern SPECIAL_SEPARATORS_REGEX;

    static {
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < SPECIAL_SEPARATORS.length; i++) {
            // Each character is escaped and followed by +, so the default set yields the
            // alternation \!+|\_+|\\+.
            stringBuffer.append("\\").append(SPECIAL_SEPARATORS[i]).append("+");
            if (i < SPECIAL_SEPARATORS.length - 1) {
                stringBuffer.append("|");
            }
        }

        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        ISV_ID = isvInfo.getId();
        ISV_NAME = isvInfo.getName();
        SPECIAL_SEPARATORS_REGEX = Pattern.compile(stringBuffer.toString());
    }

    private Pattern dynamicSeparatorRegex;
    private String separator;

    public PatternUtil() {
        createDynamicPattern();
    }

    /**
     * 动态正则表达式构造
     */
    private void createDynamicPattern() {
        StringBuilder separatorBuilder = new StringBuilder();
        // Only the first character of the configured separator is used. A null or empty value
        // leaves dynamicSeparatorRegex null and separator empty.
        String dynamicSeparator = HaosOrgUnitServiceHelper.getFullNameSep();
        if (dynamicSeparator != null && dynamicSeparator.length() != 0) {
            // The set drops the duplicate when the configured character is itself a backslash,
            // which leaves a pattern with a single branch.
            Set<Character> dynamicSeparatorSet = new HashSet<>(16);
            char platFormSeparator = dynamicSeparator.charAt(0);
            dynamicSeparatorSet.add(platFormSeparator);
            for (char specialSeparator : PLATFORM_SPECIAL_SEPARATORS) {
                dynamicSeparatorSet.add(specialSeparator);
            }
            List<Character> dynamicSeparatorList = new ArrayList<>(dynamicSeparatorSet);
            StringBuilder stringBuffer = new StringBuilder();
            // The branch order follows the set's iteration order. The separator field holds the
            // same characters joined in that same order, not the configured string.
            for (int i = 0; i < dynamicSeparatorList.size(); i++) {
                stringBuffer.append("\\").append(dynamicSeparatorList.get(i)).append("+");
                separatorBuilder.append(dynamicSeparatorList.get(i));
                if (i < dynamicSeparatorList.size() - 1) {
                    stringBuffer.append("|");
                }
            }
            dynamicSeparatorRegex = Pattern.compile(stringBuffer.toString());
        }
        this.separator = separatorBuilder.toString();
    }

    /**
     * 名称校验 校验是否包含特殊字符
     *
     * @param orgName 机构名称
     * @return 是否包含特殊字符
     */
    public static boolean valideName(@SuppressWarnings("SameParameterValue") String orgName) {
        // find reports any single occurrence. orgName must be non-null here, whereas
        // validName4Config returns false on null.
        Matcher matcher = SPECIAL_SEPARATORS_REGEX.matcher(orgName);
        return matcher.find();
    }

    /**
     * 针对配置级名称的校验正则 orgName根据 配置级分隔符进行动态生成
     *
     * @param orgName 机构名称
     * @return true包含特殊字符  false 不包含特殊字符
     */
    public boolean validName4Config(@SuppressWarnings("SameParameterValue") String orgName) {
        if (orgName != null && dynamicSeparatorRegex != null) {
            return dynamicSeparatorRegex.matcher(orgName).find();
        }
        return false;
    }

    public String getSeparator() {
        return separator;
    }

    public static final String ISV_ID;
    public static final String ISV_NAME;

    public static boolean isExProperty(String property) {
        if (property == null) {
            return false;
        }
        // Returns true for names ending in _ext, such as name_ext, or containing the ISV id or ISV
        // name followed by an underscore.
        return property.endsWith("_ext") || (property.contains(ISV_ID + "_") || property.contains(ISV_NAME + "_"));
    }
}
