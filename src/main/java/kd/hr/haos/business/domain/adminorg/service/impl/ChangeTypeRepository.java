/*
 * Reads organization change types from haos_orgchangetype through one shared, lazily created
 * instance.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.haos.business.util.QFilterHelper;

public class ChangeTypeRepository extends HAOSBaseRepository {
    private ChangeTypeRepository() {
        super("haos_orgchangetype");
    }

    private static class Instance {
        private static final ChangeTypeRepository INSTANCE = new ChangeTypeRepository();
    }

    public static ChangeTypeRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Returns plain rows with the requested fields for every change type that passes the enabled
     * filter from QFilterHelper, with no other condition.
     */
    public DynamicObject[] queryOriginalArrayAllByEnabled(String selectFields) {
        return serviceHelper.queryOriginalArray(selectFields, new QFilter[] { QFilterHelper.createEnabledFilter() });
    }
}
