/*
 * Builds the query filter that limits a base-data entity to a set of organization ids, choosing
 * how by entity name. Some administrative-organization entities filter on their own "org" field,
 * "bos_org" filters on its primary key, and every other entity defers to the platform base-data
 * filter.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BaseDataHelper {
    public static QFilter getAdminOrgBaseDataFilter(String entityName, List<Long> orgIdList) {
        if (CollectionUtils.isEmpty(orgIdList)) {
            // The condition can never be true, so an empty or null id list returns no records
            // instead of leaving the query unfiltered.
            return new QFilter("1", "!=", 1);
        }
        if ("haos_adminorgdetail".equals(entityName) || "haos_adminorghrf7".equals(entityName)
                || "haos_adminorgdetailf7".equals(entityName) || "haos_structproject".equals(entityName)) {
            return new QFilter("org", "in", orgIdList);
        }
        if ("bos_org".equals(entityName)) {
            return new QFilter("id", "in", orgIdList);
        }
        // A single id goes to the long overload, so a list such as [100] becomes
        // getBaseDataFilter(entityName, 100L).
        if (orgIdList.size() == 1)  {
            return getBaseDataFilter(entityName, orgIdList.get(0));
        }
        return getBaseDataFilter(entityName, orgIdList);
    }

    public static QFilter getBaseDataFilter(String entityName, long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(entityName, orgId);
    }


    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIdList) {
        return BaseDataServiceHelper.getBaseDataFilter(entityName, orgIdList, true);
    }
}
