/*
 * Figures read across the dimension sub-entries of one use-org entry row.
 */
package kd.hr.haos.business.domain.staff.helper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;

/**
 * 编制分录帮助类
 */
public class StaffEntryHelper {

    private StaffEntryHelper() {
    }

    /**
     * 查询使用组织下各编制维度编制数之和的最大值
     *
     * @param useOrgEntry  使用组织分录行
     * @param staffCycleId 编制周期id
     * @param field        月度编制字段（如 monthstaff3），空串表示年度编制 yearstaff
     * @return 各维度（岗位、职位、用工关系类型及扩展维度）分录中该字段之和的最大值，无维度数据时为0
     */
    public static int getDimMaxValue(DynamicObject useOrgEntry, Long staffCycleId, String field) {
        String staffField = field == null || field.isEmpty() ? "yearstaff" : field;
        int max = 0;
        for (String prefix : new StaffExtEntryHelper().getAllMulPrefix()) {
            DynamicObjectCollection dimEntries = useOrgEntry.getDynamicObjectCollection(prefix + "entryentity");
            if (CollectionUtils.isEmpty(dimEntries)) {
                continue;
            }
            int sum = dimEntries.stream().filter(dim -> Objects.nonNull(dim.get(prefix + staffField)))
                    .mapToInt(dim -> dim.getInt(prefix + staffField)).sum();
            max = Math.max(max, sum);
        }
        return max;
    }
}
