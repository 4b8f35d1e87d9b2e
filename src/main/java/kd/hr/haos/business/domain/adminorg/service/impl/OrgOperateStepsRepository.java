/*
 * Lazily created singleton repository over haos_orgoperatesteps. The nested holder class is
 * initialized on the first getInstance call, which the JVM makes thread-safe.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * @desc 组织操作步骤资源库
 */
public class OrgOperateStepsRepository extends HAOSBaseRepository {

    /**
     * <b>构造函数</b>
     *
     */
    private OrgOperateStepsRepository() {
        super("haos_orgoperatesteps");
    }

    /**
     * 通过静态内部类，利用类加载机制
     */
    private static class Instance {
        private static OrgOperateStepsRepository INSTANCE = new OrgOperateStepsRepository();
    }

    /**
     * 懒加载单例
     * @return
     */
    public static OrgOperateStepsRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 查询所有组织操作步骤
     * @return
     */
    public DynamicObject[] getAllOrgOperateSteps() {
        // An empty filter array means no condition, so the id and name of every step are returned.
        return this.serviceHelper.query("id,name", new QFilter[0]);
    }
}
