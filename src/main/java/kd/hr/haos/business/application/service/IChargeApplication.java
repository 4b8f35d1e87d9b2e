/*
 * Contract for maintaining and querying charge persons (managers) of admin orgs.
 */
package kd.hr.haos.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.application.service.impl.ChargePersonParam;
import kd.hr.haos.common.constants.ChangeSourceEnum;

/**
 * 维护主管业务接口
 */
public interface IChargeApplication {
    /**
     * Add, remove, discard and delete all receive a ChargePersonParam. Its getChangeSourceId
     * decides the change source per record, either from the enum or from per-org/per-employee
     * parameter maps.
     */
    void addChargePerson(ChargePersonParam chargePersonParam);

    /**
     * Modify takes a single record with an explicit change source instead of a ChargePersonParam.
     */
    void modifyChargePerson(DynamicObject changeChargePerson, ChangeSourceEnum changeSourceEnum,
        Map<String, String> changeBusinessAfterDate);

    void removeChargePerson(ChargePersonParam chargePersonParam);

    void discardChargePerson(ChargePersonParam chargePersonParam);

    void deleteChargePerson(ChargePersonParam chargePersonParam);

    /**
     * Takes a list of admin org field maps rather than ids.
     */
    void setChargePersonByPosition(List<Map<String, Object>> adminOrgs);

    /**
     * 批量查询行政组织的主管信息
     * @param adminOrgIds
     * @param date
     * @return
     */
    Map<Long, List<Map<String, Object>>> queryChargePersonByOrgId(List<Long> adminOrgIds, Date date);

    /**
     * Has the same shape as queryChargePersonByOrgId: a map keyed by admin org id, holding one
     * list of field maps per org.
     */
    Map<Long, List<Map<String, Object>>> queryPastChargeByOrgId(List<Long> adminOrgIds, Date date);

    /**
     * An overload without a structure project id; the three-argument version below adds it.
     */
    Map<Long, List<Map<String, Object>>> queryChargeWithParentByOrgId(List<Long> adminOrgId, Date date);

    /**
     * @desc: 查询指定行政组织指定结构项目的主管，附上级组织主管信息
     * @param adminOrgId
     * @param date
     * @param structProjectId
     */
    Map<Long, List<Map<String, Object>>> queryChargeWithParentByOrgId(List<Long> adminOrgId, Date date, Long structProjectId);

    /**
     * Unlike the id-keyed queries, the input is a list of maps and the result is keyed by String.
     */
    Map<String, List<Map<String, Object>>> queryChargePersonByOrgIdAndDate(List<Map<String, Object>> list);

    /**
     * 提供给扩展接口，如果传递dataMap中有值并且不为空，则设置数据源为dataMap中的changeSource
     * @param chargePersonParam: 主管参数
     * @param dataMap: 扩展参数key: adminorg, value： 行政组织id; key: depemp, value: 部门人员id; key: changesource, 数据源id
     */
    void addChargePerson(ChargePersonParam chargePersonParam, Map<String, String> dataMap);

    /**
     * 提供给扩展接口，如果传递dataMap中有值并且不为空，则设置数据源为dataMap中的changeSource
     * @param chargePersonParam: 主管参数
     * @param dataMap: 扩展参数key: adminorg, value： 行政组织id; key: depemp, value: 部门人员id; key: changesource, 数据源id
     */
    void removeChargePerson(ChargePersonParam chargePersonParam, Map<String, String> dataMap);
}
