/*
 * Normalizes rows being updated: truncates bsed, resets bsled to the default end, generates an
 * index when none is given and builds the hierarchical sortcode from the parent's sortcode. Unlike
 * the add setter, a nonzero index is kept whether or not it changed.
 */
package kd.hr.haos.business.domain.org.setter;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.helper.OrgTypeHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织数据更新字段设置器
 *
 */
public class OrgUpdateSetter extends OrgSetter {
    protected final Map<Long, DynamicObject> orgTypeMap;
    /**
     * Per parent id, the shift added to the next generated index, growing by indexStepLength each
     * time.
     */
    protected final Map<Long, Long> indexOffsetMap;
    protected final OperateOption operateOption;
    // 默认排序号步长
    protected int indexStepLength = 1;
    // 默认排序号起始值
    protected int defaultIndex = 1;

    public OrgUpdateSetter(DynamicObject[] data, OperateOption operateOption) {
        orgTypeMap = OrgTypeHelper.getOrgTypeDyMap();
        indexOffsetMap = Maps.newHashMapWithExpectedSize(data.length);
        this.operateOption = operateOption;
    }

    @Override
    public void setValue(DynamicObject sourceDy) {
        Date effDate = sourceDy.getDate("bsed");
        if (effDate != null) {
            effDate = HRDateTimeUtils.truncateDate(effDate);
            sourceDy.set("bsed", effDate);
        }
        sourceDy.set("bsled", AdminOrgHisDynamicUtils.getDefaultBsled());

        String index = sourceDy.getString("index");
        DynamicObject parentOrg = sourceDy.getDynamicObject("parentorg");
        if (HRStringUtils.isEmpty(index) || "0".equals(index)) {
            index = AdminOrgHisServiceHelper.getCurOrgIndex(sourceDy, String.valueOf(this.defaultIndex), this.indexStepLength);
            // 同一父组织下按步长累加偏移，生成不重复的排序号
            long parentId = 0L;
            if (parentOrg != null) {
                // Rows without a parent share the counter under key 0.
                parentId = parentOrg.getLong("id");
            }
            Long offset = this.indexOffsetMap.getOrDefault(parentId, 0L);
            // The base index must parse as an int.
            int indexValue = Integer.parseInt(index) + offset.intValue();
            int indexMax = AdminOrgHisServiceHelper.getIndexMax();
            if (indexValue > indexMax) {
                // 超出最大值后取最大值
                indexValue = indexMax;
            }
            sourceDy.set("index", indexValue);
            this.indexOffsetMap.put(parentId, offset + this.indexStepLength);
        }
        // Re-read so the sortcode uses either the supplied or the freshly generated index.
        index = sourceDy.getString("index");

        // 生成固定位数的顺序编码
        String sortCode = AdminOrgHisServiceHelper.fillIndexWithZero(index);
        // 拼接父组织的顺序编码
        if (parentOrg != null) {
            String parentSortCode = parentOrg.getString("sortcode");
            if (HRStringUtils.isNotEmpty(parentSortCode)) {
                // A parent code P and the child's padded code C give "P!C"; without a parent or a
                // parent code the child's code stands alone.
                sortCode = parentSortCode + "!" + sortCode;
            }
        }
        sourceDy.set("sortcode", sortCode);
        // initdatasource is always overwritten with "0" here, unlike the add path, which only
        // fills it when empty.
        sourceDy.set("initdatasource", "0");
    }

}
