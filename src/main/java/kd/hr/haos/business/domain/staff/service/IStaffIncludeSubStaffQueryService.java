/*
 * Declares a single query that maps each given admin org id to an integer count as of a query
 * date.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 组织定编及编制统计通用查询服务
 */
public interface IStaffIncludeSubStaffQueryService {
    Map<Long, Integer> queryIncludeSubStaffQueryByAdminOrg(Date queryDate, List<Long> orgIds);
}
