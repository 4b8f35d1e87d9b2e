/*
 * Reads organization team cooperation relations from haos_orgteamcooprel through a lazily created
 * singleton that holds one HRBaseServiceHelper. Both lookups restrict rows to the given source
 * org, relation type 1010 and valid history versions. One returns the relation in effect on a
 * given date. The other returns the earliest relation that starts after a given date.
 */
package kd.hr.haos.business.domain.teamcoop.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <pre>
 * 组织团队合作关系的数据访问：
 * EntityName：haos_orgteamcooprel
 * </pre>
 */
public class TeamCoopRelRepository {

    private HRBaseServiceHelper orgTeamCoopHelper = new HRBaseServiceHelper("haos_orgteamcooprel");

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization keeps that creation single and thread-safe.
     */
    private static class TeamCoopRelInstance {
        /**
         * 唯一实例
         */
        private static TeamCoopRelRepository INSTANCE = new TeamCoopRelRepository();
    }

    public static TeamCoopRelRepository getInstance() {
        return TeamCoopRelInstance.INSTANCE;
    }

    public DynamicObject getAffiliationCoopRelBySourceOrg(Long sourceOrgId, Date date) {
        QFilter qFilter = new QFilter("org", QCP.equals, sourceOrgId);
        qFilter.and("coopreltype", QCP.equals, 1010L);
        // Effective when bsed <= date <= bsled, both ends inclusive; a relation whose range ends
        // exactly on the date still matches.
        qFilter.and("bsed", QCP.less_than_or_equals, date).and("bsled", QCP.large_than_or_equals, date);
        qFilter.and(QFilterHelper.createValidHisVersionFilter());
        return orgTeamCoopHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject queryAffiliationCoopRel(Long sourceOrgId, Date endDate) {
        QFilter qFilter = new QFilter("org", QCP.equals, sourceOrgId);
        qFilter.and("coopreltype", QCP.equals, 1010L);
        qFilter.and("bsed", QCP.large_than, endDate);
        qFilter.and(QFilterHelper.createValidHisVersionFilter());
        // The strict greater-than skips a relation starting exactly on endDate, and ascending bsed
        // order makes the single returned row the earliest later one.
        return orgTeamCoopHelper.queryOriginalOne("bsed,bsled,cooporgteam", qFilter.toArray(), "bsed asc");
    }
}
