/*
 * Translates a change type id into its operation id through a private enum; in every constant the
 * two ids are equal, so a known id maps to itself, for example 1030 to 1030.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

public class ChangeSceneServiceHelper {

    /**
     * 变更类型id与对应的操作id
     */
    private enum ChangeType {
        /**
         * 新增
         */
        ADD(1010L, 1010L),
        /**
         * 调整
         */
        ADJUST(1020L, 1020L),
        /**
         * 变更
         */
        CHANGE(1030L, 1030L),
        /**
         * 撤销
         */
        STOP(1040L, 1040L);
        /**
         * 每个ChangeType携带的变量id
         */
        private Long id;

        private Long operatId;

        ChangeType(Long id, Long operatId) {
            this.id = id;
            this.operatId = operatId;
        }


        /**
         * Linear scan comparing with equals, so a null or unknown id returns null rather than
         * throwing.
         */
        private static ChangeType getChangeTypeById(Long id) {
            ChangeType type = null;
            for (ChangeType changeType : values()) {
                if (changeType.id.equals(id)) {
                    type = changeType;
                    return type;
                }
            }
            return type;
        }

    }


    /**
     * 根据枚举类型ChangeType获取对应的操作id
     *
     */
    public static Long getChangeOperate(Long changeTypeId) {
        ChangeType changeType = ChangeType.getChangeTypeById(changeTypeId);
        // Unknown change type ids give null, which callers have to handle.
        if (changeType == null) {
            return null;
        }
        return changeType.operatId;
    }

}
