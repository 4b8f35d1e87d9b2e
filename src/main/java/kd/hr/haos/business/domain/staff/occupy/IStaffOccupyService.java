/*
 * Defines the queries behind establishment (headcount) occupancy checks: each reads configured
 * headcounts together with the people already using them. Results come either as string keys
 * mapped to StaffDetailBO or as administrative organization ids mapped to a map of occupancy
 * values. Overloads narrow the same query to one effective date or to a start and end date.
 * Separate variants cover positions, jobs, labor relation types and flexible dimensions.
 * filterUsestaff returns nothing and acts only through the list and the name map it is passed.
 */
package kd.hr.haos.business.domain.staff.occupy;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.staff.models.OccupyStaffResult;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryInParam;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryOutParam;

/**
 * AbstractStaffOccupyService builds its instance as a StaffOccupyServiceImpl from the check's
 * StaffQueryInParam list. The no-argument queries therefore draw their inputs from construction,
 * not from method arguments.
 */
public interface IStaffOccupyService {

    /**
     * 查询任职经历对应人员配置及占用信息
     *
     * @return
     */
    StaffQueryOutParamMap queryStaffOccupyInfo();

    /**
     * 查询配置及已使用人员信息
     *
     * @return
     */
    Map<String, StaffDetailBO> queryUseStaffInfo();

    /**
     * 按生效日期查询配置及已使用人员信息
     *
     * @param effDate  生效日期
     * @param orgIdSet 任职经历行政组织
     * @return 行政组织id和行政组织占用信息map
     */
    Map<String, Map<String, Object>> queryUseStaffInfo(Date effDate, List<Long> orgIdSet);

    /**
     * 按时间段查询配置及已使用人员信息
     *
     * @param startDate
     * @param orgIdSet
     * @param endDate
     * @return
     */
    Map<String, Map<String, Object>> queryUseStaffInfo(Date startDate, List<Long> orgIdSet, Date endDate);

    /**
     * 使用组织和任职组织的人员配置信息, 占用信息
     *
     * @param startDate
     * @param orgId
     * @param endDate
     * @return
     */
    OccupyStaffResult queryUseAndDutyStaffInfo(Date startDate, long orgId, Date endDate);


    /**
     * 查询配置及已使用职位人员配置信息
     *
     * @return
     */
    Map<String, StaffDetailBO> queryPositionStaffInfo();

    /**
     * 按生效日期查询各个行政组织下, 对应职位的人员配置及占用信息
     *
     * @param effDate 生效日期
     * @param orgIdSet 行政组织id
     * @return 行政组织id和行政组织占用信息map
     */
    Map<String, Map<String, Object>> queryPositionStaffInfo(Date effDate, List<Long> orgIdSet);

    /**
     * 查询配置及已使用序列人员配置信息
     *
     * @return
     */
    Map<String, StaffDetailBO> queryJobStaffInfo();

    /**
     * 查询配置及已使用人员合同状态人员配置信息
     *
     * @return
     */
    Map<String, StaffDetailBO> queryLaborRelTypeStaffInfo();


    /**
     * 查询配置及已使用弹性字段人员配置信息
     *
     * @param entityId
     * @param entityFormat
     * @return
     */
    Map<String, StaffDetailBO> queryFlexDimensionStaffInfo(String entityId, String entityFormat);

    /**
     * 过滤已使用人员
     *
     * @param useStaffList
     * @param time
     * @param useOrgBoIdOrDutyOrgIdVsBoNameMap
     */
    void filterUsestaff(List<DynamicObject> useStaffList, long time, Map<Long, String> useOrgBoIdOrDutyOrgIdVsBoNameMap);

    /**
     * 按维度ID查询配置到下的行政组织占用已使用的人员配置
     *
     * @param dimensionId
     * @return
     */
    Map<String, Map<String, Object>> queryDimensionStaffInfo(String dimensionId);

    /**
     * 查询维度名称及值
     *
     * @param queryParam
     * @return
     */
    StaffOccupyQueryOutParam queryDimStaffInfo(StaffOccupyQueryInParam queryParam);

}
