/*
 * Where a charge-person change came from; the id is stored in the changesource field of charge
 * persons and their logs.
 */
package kd.hr.haos.common.constants;

/**
 * 负责人变动来源
 */
public enum ChangeSourceEnum {

    /**
     * 人工录入
     */
    MANUAL_ENTRY(1010L),
    /**
     * 岗位变动
     */
    POSITION_CHANGE(1020L);

    private final Long id;

    ChangeSourceEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
