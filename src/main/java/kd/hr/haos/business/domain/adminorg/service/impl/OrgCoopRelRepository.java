/*
 * Eagerly created singleton repository over haos_orgteamcooprel, holding organization cooperation
 * relationships queried by org. One lookup keeps only the rows that the inherited date condition
 * accepts for the current date, plus an optional extra filter. The other returns a few fields for
 * every period.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.infrastructure.client.timeline.TimeLineModelRepository;

/**
 * 组织合作关系仓库
 */
public class OrgCoopRelRepository extends TimeLineModelRepository {

    private static final OrgCoopRelRepository INSTANCE = new OrgCoopRelRepository();

    private OrgCoopRelRepository() {
        super("haos_orgteamcooprel");
    }

    public static OrgCoopRelRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 根据当前日期去查询组织的当前版本下的合作关系
     *
     * @param orgIds
     * @return
     */
    public DynamicObject[] queryOriginalCurrentCoopRelDys(final Collection<Long> orgIds) {
        return this.queryOriginalCurrentCoopRelDys(orgIds, null);
    }

    public DynamicObject[] queryOriginalCurrentCoopRelDys(final Collection<Long> orgIds,
                                                          final QFilter qFilter) {
        // orgIds is used as given, with no empty check; the date condition and the optional filter
        // are chained onto the same org condition.
        final QFilter orgFilter = new QFilter("org", QCP.in, orgIds);
        orgFilter.and(this.createDateQFilter(this.getCurrentDate()));
        if(qFilter != null) {
            orgFilter.and(qFilter);
        }
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{orgFilter});
    }

    /**
     * 查询组织的合作关系（不限日期）
     *
     * @param orgIds
     * @return {@link DynamicObject[]}
     */
    public DynamicObject[] queryNoTimeCoopRelDys(Collection<Long> orgIds) {
        QFilter orgFilter = new QFilter("org", QCP.in, orgIds);
        // Only these fields are loaded, covering every period of each org's relationships.
        return this.serviceHelper.load("startdate, enddate, org, coopreltype, cooporgteam", new QFilter[]{orgFilter});
    }
}
