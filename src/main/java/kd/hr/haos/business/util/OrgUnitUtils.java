/*
 * Reads the organization structure table bos_org_structure, limited to view 1. getRootOrgIds lists
 * the top-level enabled, unfrozen organizations from the cache. queryAdminOrgByFilter loads full
 * structure rows for any extra filter.
 */
package kd.hr.haos.business.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgUnitUtils {


    private static final Log LOG = LogFactory.getLog(OrgUnitUtils.class);

    /**
     * 获取所有根单元组织
     *
     * @return 根组织id列表
     */
    public static List<Long> getRootOrgIds() {
        //select org from bos_org_structure where view=1 and parent=0 and org.enable=1 and isfreeze = '0';

        String selectProperties = "org";
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter parentFilter = new QFilter("parent", "=", 0);
        QFilter enableFilter = new QFilter("org.enable", "=", Boolean.TRUE);
        QFilter notFreezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        QFilter[] filters = new QFilter[]{viewFilter, parentFilter, enableFilter, notFreezeFilter};
        // Results come from the cache, ordered by longnumber, with only the org field selected.
        Map<Object, DynamicObject> rootOrgMap = BusinessDataServiceHelper.loadFromCache("bos_org_structure", selectProperties, filters, "longnumber");
        if (!CollectionUtils.isEmpty(rootOrgMap)) {
            List<Long> rootOrgIds = Lists.newArrayListWithExpectedSize(rootOrgMap.size());
            for (Map.Entry<Object, DynamicObject> rootOrgEntry : rootOrgMap.entrySet()) {
                DynamicObject structObj = rootOrgEntry.getValue();
                DynamicObject orgObj = structObj.getDynamicObject("org");
                // Rows without an org are skipped, so the list can be shorter than the map.
                if (orgObj != null) {
                    rootOrgIds.add(orgObj.getLong("id"));
                }

            }
            LOG.info("OrgUnitUtils_getRootOrgIds:{}", rootOrgIds);
            return rootOrgIds;
        }
        // When no rows match, the result is an empty list rather than null.
        return Lists.newArrayListWithExpectedSize(0);
    }

    public static DynamicObject[] queryAdminOrgByFilter(QFilter qFilter) {
        QFilter viewFilter = new QFilter("view", "=", 1L);


        // The caller's filter is applied together with the view 1 filter.
        QFilter[] filters = new QFilter[]{viewFilter,qFilter};
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("bos_org_structure");

        // Loads the full objects, not only selected fields.
        DynamicObject[] dys = orgHelper.loadDynamicObjectArray(filters);
        return dys;
    }

}
