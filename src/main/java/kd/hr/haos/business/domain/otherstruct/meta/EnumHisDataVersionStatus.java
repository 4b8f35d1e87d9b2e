/*
 * Maps each history snapshot state to the string code stored for it. The negative codes cover
 * revised, temporary, deleted and discarded snapshots, and availableStatus groups the three
 * non-negative ones.
 */
package kd.hr.haos.business.domain.otherstruct.meta;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.sdk.annotation.SdkPublic;

/**
 * 主数据历史快照的数据状态
 */
@SdkPublic
public enum EnumHisDataVersionStatus {
    /**
     * 已修正
     */
    REVISED("-4"),

    /**
     * 临时版本
     */
    TEMP("-3"),

    /**
     * 已删除
     */
    DELETED("-2"),

    /**
     * 已作废
     */
	DISCARDED("-1"),

    /**
     * 待生效
     */
    TO_BE_EFFECT("0"),

    /**
     * 生效中
     */
    EFFECTING("1"),

    /**
     * 已失效
     */
    INVALIDED("2");

    private final String status;

    public String getStatus() {
        return this.status;
    }

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    /**
     * Null-safe, because the constant's code is the receiver of equals.
     */
    public static boolean isTemp(String str) {
        return TEMP.getStatus().equals(str);
    }


    /**
     * 返回有效版本的类型
     *
     * @return {@link Set}<{@link String}>
     */
    public static Set<String> availableStatus() {
        // Returns a new set on each call containing "1", "0" and "2"; every negative code is left
        // out.
        return Stream.of(EFFECTING.getStatus(), TO_BE_EFFECT.getStatus(), INVALIDED.getStatus())
                .collect(Collectors.toSet());
    }
}
