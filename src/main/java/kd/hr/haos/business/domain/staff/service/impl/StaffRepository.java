/*
 * Binds the shared HAOSBaseRepository behaviour to the haos_staff entity (the staff plans) and
 * exposes one lazily created shared instance.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * @Description 编制信息仓储服务
 */
public class StaffRepository extends HAOSBaseRepository {

    private StaffRepository() {
        super("haos_staff");
    }

    private static class Instance {
        private static final StaffRepository INSTANCE = new StaffRepository();
    }

    public static StaffRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 是否存在已启用或已禁用（非暂存）的编制数据
     */
    public boolean isExistEnableOrDisableDynById(long id) {
        QFilter filter = new QFilter("id", "=", id);
        filter.and("enable", "in", new String[]{"0", "1"});
        return serviceHelper.isExists(filter);
    }
}
