/*
 * Binds the shared HAOSBaseRepository behaviour to the haos_staffproject entity and exposes one
 * lazily created shared instance.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * @Description 人员项目仓储服务
 */
public class StaffProjectRepository extends HAOSBaseRepository {

    /**
     * @Description 构造方法
     */
    public StaffProjectRepository() {
        super("haos_staffproject");
    }

    /**
     * 内部类实现单例模式
     */
    private static class StaffProjectInstance {
        /**
         * Created once, on the first getInstance call; the public constructor still lets other
         * code build separate instances.
         */
        private static StaffProjectRepository INSTANCE = new StaffProjectRepository();
    }

    /**
     * 静态方法返回单例对象
     */
    public static StaffProjectRepository getInstance() {
        return StaffProjectInstance.INSTANCE;
    }
}
