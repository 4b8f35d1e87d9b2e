/*
 * Contract for admin org queries: looking up the ancestor org at a given structure level for each
 * org, and mapping version ids to boids.
 */
package kd.hr.haos.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The implementation in this document is AdminOrgNewApplicationImpl.
 */
public interface IAdminOrgApplication {

    /**
     * 查询多层级指定层级的组织信息。
     *
     * @param orgIds 由指定层级的组织id组成的列表
     * @param orgNumbers 由指定层级的组织编码组成的列表
     * @param level 指定层级
     * @param date 时间
     * @param structProjectId 对应结构项目id
     * @return 封装了指定层级组织详细信息的Map
     */
    Map<String, Map<String, Object>> queryAssignLevelOrgInfoByIdAndStrProId(List<Long> orgIds, List<String> orgNumbers, Integer level, Date date, Long structProjectId);

    /**
     * 查询boid
     */
    List<Long> queryAdminBoIdByIds(List<Long> idList);
}
