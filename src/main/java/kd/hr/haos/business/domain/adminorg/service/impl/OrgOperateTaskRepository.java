/*
 * Lazily created singleton repository over homs_orgoperatetask, whose own behavior is an update
 * override that delegates straight to the service helper.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 行政组织调整任务基础资料资源库
 *
 */
public class OrgOperateTaskRepository extends HAOSBaseRepository {

    /**
     * <b>构造函数</b>
     *
     */
    private OrgOperateTaskRepository() {
        super("homs_orgoperatetask");
    }

    /**
     * 通过静态内部类，利用类加载机制
     */
    private static class Instance {
        /**
         * The holder class loads only on the first getInstance call, so the single instance is
         * created lazily and exactly once.
         */
        private static OrgOperateTaskRepository INSTANCE = new OrgOperateTaskRepository();
    }

    /**
     * 懒加载单例
     * @return
     */
    public static OrgOperateTaskRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 更新
     * @param dynamicObjects 行政组织调整任务基础资料
     * @return
     */
    @Override
    public Object[] update(DynamicObject[] dynamicObjects) {
        return this.serviceHelper.update(dynamicObjects);
    }
}
