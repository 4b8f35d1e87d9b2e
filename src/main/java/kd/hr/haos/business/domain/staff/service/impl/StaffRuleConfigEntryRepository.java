/*
 * Binds the shared HAOSBaseRepository behaviour to haos_staffruleconfigentry, the entry rows of a
 * staffing rule configuration (the orgs a referenced staff plan covers), and exposes one lazily
 * created shared instance.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * @Description 行管规则分录仓储服务
 */
public class StaffRuleConfigEntryRepository extends HAOSBaseRepository {

    private StaffRuleConfigEntryRepository() {
        super("haos_staffruleconfigentry");
    }

    private static class Instance {
        private static final StaffRuleConfigEntryRepository INSTANCE = new StaffRuleConfigEntryRepository();
    }

    public static StaffRuleConfigEntryRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The first matching entry row, or null.
     */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return serviceHelper.loadDynamicObject(filter);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter filter) {
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }
}
