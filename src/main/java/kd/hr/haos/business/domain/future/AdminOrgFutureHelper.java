/*
 * Reads future (to-be-effective, non-current) versions of administrative organizations through
 * OrgRepository. One method groups these future versions under each parent organization, and the
 * other keeps one future version for each boid. Both apply the same datastatus and
 * iscurrentversion conditions, so the methods stay consistent in what they treat as a future
 * version.
 */
package kd.hr.haos.business.domain.future;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * @Description 用于未来版本管理的一些辅助业务方法
 */
public class AdminOrgFutureHelper {
    /**
     * 根据上级组织版本id 查询下级的所有未来版本
     * @param current_boId 上级组织当前版本boId
     * @return Map<上级组织id, 下级未来版本列表>
     */
    public static Map<Long, List<DynamicObject>> queryFutureVersionByParentId(Collection<Long> current_boId){
        QFilter qf_parent = new QFilter("parentorg", "in", current_boId);
        QFilter qf_enable = new QFilter("enable", "=", "1");
        QFilter qf_future = new QFilter("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());
        QFilter qf_notCurrent = new QFilter("iscurrentversion", "=", "0");
        DynamicObject[] adminOrgDys =
            OrgRepository.getInstance().queryOrgDys("id,parentorg,boid,name,bsed",
            qf_parent.and(qf_enable).and(qf_future).and(qf_notCurrent));
        Map<Long, List<DynamicObject>> resultMap = new HashMap<>(16);
        if(adminOrgDys == null)
            return resultMap;
        // Keys are parentorg.id, so a parent with no future children has no entry, not an empty
        // list.
        return Arrays.stream(adminOrgDys).collect(Collectors.groupingBy(adminOrg -> adminOrg.getLong("parentorg.id")));
    }

    /**
     * 根据组织boId查询未来版本的数据 且是生效日期最大的
     * @param orgIds 组织boid集合
     * @return Map<组织bo_id, 组织数据>
     */
    public static Map<Long, DynamicObject> queryExistFutureVersionBoByBoIdList(Collection<Long> orgIds) {
        //查询数据状态为未生效、且为非当前版本的数据
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());
        // A null or empty orgIds adds no boid condition, so future versions of every organization
        // are returned.
        if (orgIds != null && !orgIds.isEmpty()) {
            dataStatusFilter.and(new QFilter("boid", "in", orgIds));
        }
        QFilter iscurrentFilter = new QFilter("iscurrentversion", "=", "0");
        DynamicObject[] adminOrgDys = OrgRepository.getInstance().queryOrgOriginal(
            "id,parentorg.id,boid,bsed,name,tobedisableflag,enable",
            new QFilter[]{dataStatusFilter, iscurrentFilter});
        //取相同boid中，版本生效日期最大的
        return Arrays.stream(adminOrgDys).collect(Collectors.toMap(
            adminOrg -> adminOrg.getLong("boid"),
            adminOrg -> adminOrg, (existingValue, newValue) -> {
                Date existingValueDate = existingValue.getDate("bsed");
                Date newValueDate = newValue.getDate("bsed");
                // Keeps the later bsed; on equal dates or when either date is null, the record met
                // later in the array replaces the earlier one. For example, if A has an earlier
                // bsed than B, B wins whichever one was met first.
                if (existingValueDate == null || newValueDate == null || existingValueDate.compareTo(newValueDate) <= 0) {
                    return newValue;
                }
                return existingValue;
            }));
    }
}
