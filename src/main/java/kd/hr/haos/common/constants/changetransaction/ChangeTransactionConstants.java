/*
 * Org change types (haos_orgchangetype ids) that a change transaction of another structure is
 * grouped by; they are the same ids as AdminOrgDetailConstants.ID_CHANGETYPE_INFO and _DISABLE.
 */
package kd.hr.haos.common.constants.changetransaction;

/**
 * 变动事务常量
 */
public interface ChangeTransactionConstants {

    /**
     * 信息变更
     */
    Long INFO = 1030L;

    /**
     * 停用
     */
    Long DISABLE = 1040L;
}
