/*
 * Gives shared, singleton access to the bos_adminorg entity and loads the organizations that match
 * a filter, where null means no restriction.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 行政组织数据操作
 */
public class UnitAdminOrgRepository extends HAOSBaseRepository {

    private UnitAdminOrgRepository(){
        super("bos_adminorg");
    }

    private static final UnitAdminOrgRepository INSTANCE = new UnitAdminOrgRepository();

    public static UnitAdminOrgRepository getInstance(){
        return INSTANCE;
    }


    /**
     * 按过滤条件加载行政组织
     * @param filter 过滤条件
     * @return 满足条件的组织
     */
    public DynamicObject[] loadByFilter(QFilter filter) {
        // The caller's filter is ANDed onto a "1 = 1" base, so that a null filter loads every
        // organization.
        QFilter init = QFilter.of("1 = 1");
        if (filter != null) {
            init.and(filter);
        }
        return serviceHelper.loadDynamicObjectArray(init.toArray());
    }

}
