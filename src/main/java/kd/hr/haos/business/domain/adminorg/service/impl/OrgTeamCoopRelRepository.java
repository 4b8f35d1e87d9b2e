/*
 * Gives shared, singleton access to the haos_orgteamcooprel timeline entity and loads all of its
 * rows that match a filter, without any date condition. A null filter loads every row.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.infrastructure.client.timeline.TimeLineModelRepository;

/**
 * 组织团队合作关系操作
 */
public class OrgTeamCoopRelRepository extends TimeLineModelRepository {

    private OrgTeamCoopRelRepository(){
        super("haos_orgteamcooprel");
    }

    private static final OrgTeamCoopRelRepository INSTANCE = new OrgTeamCoopRelRepository();

    public static OrgTeamCoopRelRepository getInstance(){
        return INSTANCE;
    }

    /**
     * 查询组织团队合作关系的所有无时态版本
     */
    public DynamicObject[] queryNoTimeTeamCoopRel(QFilter qFilter) {
        // The neutral "1 = 1" base lets a null filter stand for no restriction at all.
        QFilter filter = QFilter.of("1 = 1");
        if (qFilter != null) {
            filter.and(qFilter);
        }
        return serviceHelper.loadDynamicObjectArray(filter.toArray());
    }
}
