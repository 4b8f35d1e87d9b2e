/*
 * Decides whether a staffing request may draw on its org team's direct staffing by looking up the
 * occupancy detail stored for the team and the request's effective year. The constructor loads the
 * occupancy map from the inherited staffOccupyService, caches each requested team's name and sets
 * flex values on the requests. occupyCalc then builds the year-team key, lets special-rule serials
 * and control strategy "4" through, and passes the remaining requests to the inherited
 * commonStaffNumValid. A false result means the request may occupy.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.staff.helper.StaffFlexServiceHelper;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 职责链 - 直属编制占用扣减链
 */
public class UseOrgOccupyChain extends AbstractStaffOccupyService {

    /**
     * Special-rule serial numbers. The field stays null until setSerialNumbers is called, and
     * while it is null or empty no request is treated as special.
     */
    private List<String> serialNumbers;

    /**
     * The occupancy map has to be loaded here, before occupyCalc runs. The team ids collected
     * below are the keys of the name map that getKeyFieldName later reads by use-org BO id.
     */
    public UseOrgOccupyChain(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        this.staffOccupyResultMap = staffOccupyService.queryUseStaffInfo();

        Set<Long> adminOrgBoIdSet = Sets.newHashSetWithExpectedSize(staffQueryInParams.size());
        for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
            Long orgTeamId = staffQueryInParam.getOrgTeamId();
            adminOrgBoIdSet.add(orgTeamId);
        }
        this.initKeyFieldIdVsNameMap(adminOrgBoIdSet);
        StaffFlexServiceHelper.setParamFlexValue(staffQueryInParams);
        logger.info("UseOrgOccupyChain.init.staffOccupyResultMap:{}",staffOccupyResultMap.toString());
    }

    /**
     * Fetches id and name for all given teams in one query and copies each name into the inherited
     * map. An id the query does not return gets a null value from get, and that null is what is
     * passed to put.
     */
    private void initKeyFieldIdVsNameMap(Set<Long> adminOrgBoIdSet) {
        QFilter idFilter = new QFilter("id", "in", adminOrgBoIdSet);
        DynamicObject[] adminOrgDyns =
                AdOrgRepository.getInstance().queryOriginalArray("id, name", new QFilter[] {idFilter});
        Map<Long, String> adminOrgBoIdVsNameMap = Arrays.stream(adminOrgDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("name")));
        for (Long adminOrgBoId : adminOrgBoIdSet) {
            final String name = adminOrgBoIdVsNameMap.get(adminOrgBoId);
            useOrgBoIdOrDutyOrgIdVsBoNameMap.put(adminOrgBoId, name);
        }
    }

    public void setSerialNumbers(List<String> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    /**
     * Returns false, so the request may occupy, in four cases: it matches a special rule (which is
     * also flagged on the output), no occupancy data was loaded, no detail exists for its key, or
     * the detail's strategy is "4". Only in every other case does commonStaffNumValid decide.
     */
    @Override
    protected boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam) {
        // 特殊规则处理
        boolean isSpecialRule = this.checkSpecialRule(staffQueryInParam);
        if (isSpecialRule) {
            staffQueryOutParam.setSpecialRule(true);
            return false;
        }
        // 查询占用结果为空，则可以占用
        if (CollectionUtils.isEmpty(this.staffOccupyResultMap)) {
            return false;
        }
        String occupyKey = getOccupyKey(staffQueryInParam);
        StaffDetailBO staffDetailBO = this.staffOccupyResultMap.get(occupyKey);
        if (staffDetailBO != null) {
            // 控制策略为“4”时，则可以占用
            final String controlStrategy = staffDetailBO.getControlStrategy();
            if ("4".equals(controlStrategy)) {
                return false;
            }

            // 通用校验
            return this.commonStaffNumValid(staffQueryInParam, staffQueryOutParam, staffDetailBO);
        }
        // 占用明细找不到，则可以占用
        return false;
    }

    /**
     * A request for team 1001 whose effective date falls in year Y looks up "Y-1001". Lookups miss
     * unless the map loaded in the constructor is keyed the same way.
     */
    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        Date effDate = staffQueryInParam.getEffDate();
        int year = HRDateTimeUtils.getYear(effDate);
        return year + "-" + staffQueryInParam.getOrgTeamId();
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        return String.valueOf(staffQueryInParam.getOrgTeamId());
    }

    /**
     * The long use-org BO id is boxed for the map lookup. A name comes back only when that id was
     * one of the requests' team ids.
     */
    @Override
    protected String getKeyFieldName(StaffDetailBO staffDetailBO) {
        long useOrgBoId = staffDetailBO.getUseOrgBOId();
        return useOrgBoIdOrDutyOrgIdVsBoNameMap.get(useOrgBoId);
    }

    /**
     * The name fills the first placeholder and the remaining count the second. For example, name A
     * and count 2 produce a text that quotes A and reports 2 free direct posts.
     */
    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        return String.format(
                ResManager.loadKDString("“%1$s”编制不足（空余直属编制：%2$s）。", "UseOrgOccupyChain_0",
                        "hrmp-haos-business", new Object[0]),
                name, remainStaffNum);
    }

    /**
     * 校验是否为特殊规则：如果匹配的是特殊规则，则不做占用扣减
     */
    private boolean checkSpecialRule(StaffQueryInParam staffQueryInParam) {
        // Reads the serial from the request's other map under "specialRuleSerialKey". A request
        // without that entry yields null, which matches only if the list itself holds null.
        if (!CollectionUtils.isEmpty(serialNumbers)) {
            Map<String, Object> other = staffQueryInParam.getOther();
            final String serialNumber = (String)other.get("specialRuleSerialKey");
            return serialNumbers.contains(serialNumber);
        }
        return false;
    }
}
