/*
 * Org-unit settings the full-name features share: the separator between the org names of a full
 * name, as text for joining and as a regex for splitting.
 */
package kd.hr.haos.common.util;

import java.util.regex.Pattern;

/**
 * 组织单元服务帮助类
 */
public class HaosOrgUnitServiceHelper {

    /**
     * 组织全称分隔符（与组织长名称的分隔符一致）
     */
    private static final String FULL_NAME_SEP = "_";

    private HaosOrgUnitServiceHelper() {
    }

    /**
     * 获取组织全称分隔符
     */
    public static String getFullNameSep() {
        return FULL_NAME_SEP;
    }

    /**
     * 获取组织全称分隔符的正则表达式，供 split 使用
     */
    public static String getFullNameSepSep4Regex() {
        return Pattern.quote(getFullNameSep());
    }
}
