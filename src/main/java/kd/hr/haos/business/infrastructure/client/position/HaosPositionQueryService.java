/*
 * Fetches position records for a set of admin org ids from the remote "hbpm" IPositionService and
 * keeps only those whose isstandardpos flag is false. Both methods remove duplicate ids and send
 * them in batches of at most 3000. One method returns a flat list of current positions. The other
 * asks for leader position history as of a date and groups the result by the admin org's boid.
 * Both methods are stateless static calls, and a batch that fails or comes back empty is skipped
 * without stopping the rest.
 */
package kd.hr.haos.business.infrastructure.client.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * @Description 职位查询服务类
 */
public class HaosPositionQueryService {

    /**
     * 查询部门下的非标准岗位
     *
     * @param adminOrgIds 部门id集合
     * @return List<DynamicObject> 岗位动态对象集合
     */
    public static List<DynamicObject> queryPositionUnderAdminorg(List<Long> adminOrgIds) {
        // Null or empty input returns a new mutable list and makes no remote call.
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return new ArrayList<>();
        }
        Set<Long> adminorgSet = new HashSet<>(adminOrgIds);
        // For example, 7000 ids with 1000 duplicates leave 6000 distinct ids, which go out as two
        // calls of 3000 each.
        List<List<Long>> adminOrgIdListList = Lists.partition(new ArrayList<>(adminorgSet), 3000);
        List<DynamicObject> positionList = new ArrayList<>();
        String selectFields = "adminorg, id, boid, number,name,job, isstandardpos";
        for (List<Long> adminorgIdList : adminOrgIdListList) {
            HrApiResponse<List<DynamicObject>> result = (HrApiResponse<List<DynamicObject>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryPositionByOrgIds", new Object[]{adminorgIdList, selectFields});
            // A null, unsuccessful or empty response adds nothing for that batch, and later
            // batches are still queried.
            if (result != null && result.isSuccess() && !CollectionUtils.isEmpty((Collection) result.getData())) {
                List<DynamicObject> positionData = result.getData();
                // The filter reads isstandardpos, so that field must stay in selectFields.
                positionList.addAll(positionData.stream().filter(pos -> !pos.getBoolean("isstandardpos")).collect(Collectors.toList()));
            }
        }
        return positionList;
    }

    /**
     * 查询部门下负责人岗位历史（非标准岗位），按部门boid分组
     *
     * @param adminOrgIds 部门id集合
     * @param queryDate   查询日期
     */
    public static Map<Long, List<DynamicObject>> queryPositionHisUnderAdminOrg(List<Long> adminOrgIds, Date queryDate) {
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Set<Long> adminorgSet = new HashSet<>(adminOrgIds);
        List<List<Long>> adminOrgIdListList = Lists.partition(new ArrayList<>(adminorgSet), 3000);
        List<DynamicObject> positionList = new ArrayList<>();
        String selectFields = "adminorg,adminorg.boid, id, boid, number,name,job, isstandardpos, isleader";
        for (List<Long> adminorgIdList : adminOrgIdListList) {
            HrApiResponse<List<DynamicObject>> result = (HrApiResponse<List<DynamicObject>>) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryOrgLeaderPositionHis", new Object[]{adminorgIdList, queryDate, selectFields});
            if (result != null && result.isSuccess() && !CollectionUtils.isEmpty((Collection) result.getData())) {
                List<DynamicObject> positionData = result.getData();
                // Records with no adminorg are dropped before grouping, because the grouping key
                // reads adminorg.boid.
                positionList.addAll(positionData.stream().filter(pos -> pos.getDynamicObject("adminorg") != null).filter(pos -> !pos.getBoolean("isstandardpos")).collect(Collectors.toList()));
            }
        }
        // The map key is the org boid, not the id that was passed in, so input ids that share a
        // boid end up in one list. Empty input gives an empty map.
        return positionList.stream().collect(Collectors.groupingBy(pos -> pos.getLong("adminorg.boid")));
    }
}
