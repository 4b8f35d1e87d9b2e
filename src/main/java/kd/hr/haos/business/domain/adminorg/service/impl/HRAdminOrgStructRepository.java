/*
 * Gives one shared, lazily created repository for haos_adminorgstruct that satisfies IRepository.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.IRepository;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

public class HRAdminOrgStructRepository extends HAOSBaseRepository implements IRepository {

    private HRAdminOrgStructRepository() {
        super("haos_adminorgstruct");
    }

    private static class Instance {
        private static HRAdminOrgStructRepository INSTANCE = new HRAdminOrgStructRepository();
    }

    public static HRAdminOrgStructRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Passes the field list and filters straight to the inherited service helper and returns plain
     * rows with no extra condition.
     */
    public DynamicObject[] queryOriginal(String selectFields, QFilter[] filters) {
        return serviceHelper.queryOriginalArray(selectFields, filters);
    }
}
