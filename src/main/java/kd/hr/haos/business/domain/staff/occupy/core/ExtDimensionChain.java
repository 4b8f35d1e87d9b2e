/*
 * Checks headcount per organization and one extension dimension, chosen by the dimension mark
 * passed to the constructor. The constructor loads the staffing limits for that dimension, and the
 * inherited logic looks each request up with the keys built here. The request's dimension value is
 * read from its other map under the mark.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 扩展编制维度占编
 */
public class ExtDimensionChain extends AbstractMultiOccupyService {

    /**
     * 维度定义
     */
    private String dimension;

    public ExtDimensionChain(List<StaffQueryInParam> staffQueryInParams, String dimension) {
        super(staffQueryInParams);
        this.dimension = dimension;
        // Replaces the inherited result map with the limits for the page resolved from the mark,
        // so it is filled before any lookup.
        staffOccupyResultMap =
                staffOccupyService.queryFlexDimensionStaffInfo(StaffExtEntryHelper.getDimensionPageIdByMark(dimension), dimension);
        logger.info("ExtDimensionChain.init.staffOccupyResultMap:{}, dimension:{}", staffOccupyResultMap.toString(), dimension);
    }

    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        int year = HRDateTimeUtils.getYear(staffQueryInParam.getEffDate());
        // For example, year Y, team 7 and dimension value 3 give "Y-7-3"; getDimensionCombKey
        // builds the same key without the year.
        return year + "-" + orgTeamId + "-" + getDimensionId(staffQueryInParam);
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        return orgTeamId + "-" + getDimensionId(staffQueryInParam);
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        // Falls back to a localized generic word for dimension when no definition matches the
        // mark.
        DynamicObject dimensionByIdentify = StaffDimensionRepository.getInstance().getDimensionByIdentify(dimension);
        String disPlayName;
        if (dimensionByIdentify == null) {
            disPlayName =
                    ResManager.loadKDString("维度", "FlexDimensionChain_0", "hrmp-haos-business", new Object[0]);
        } else {
            disPlayName = dimensionByIdentify.getString("name");
        }
        String msg;
        // Marks starting with flexdim leave out the passed name; other marks show it in
        // parentheses after the dimension name.
        if (dimension.startsWith("flexdim")) {
            msg = String.format(
                    ResManager.loadKDString("%1$s编制不足（空余编制：%2$s人）。", "FlexDimensionChain_1", "hrmp-haos-business", new Object[0]),
                    disPlayName, remainStaffNum);
        } else {
            msg = String.format(
                    ResManager.loadKDString("%1$s（%2$s)编制不足（空余编制：%3$s人）。", "FlexDimensionChain_2", "hrmp-haos-business", new Object[0]),
                    disPlayName, name, remainStaffNum);
        }
        return msg;
    }

    private Long getDimensionId(StaffQueryInParam staffQueryInParam) {
        Map<String, Object> other = staffQueryInParam.getOther();
        // A missing entry gives 0, and a value that is not a Long throws ClassCastException.
        return (Long)other.getOrDefault(dimension, 0L);
    }

    @Override
    protected String getDimension() {
        return dimension;
    }
}
