/*
 * Gives one shared repository over the multi-dimension detail history entity
 * "haos_muldimendetailhis". All query behaviour comes from HAOSBaseRepository.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * Repository layer
 *
 *
 */
public class MuldimDetailHisRepository extends HAOSBaseRepository {
    /**
     * constructor
     */
    public MuldimDetailHisRepository() {
        // The entity name passed here decides which table the inherited methods read.
        super("haos_muldimendetailhis");
    }

    /***
     * 获取多维度详情的版本库单例
     * @return MuldimDetailHisRepository
     */
    private static class Instance {
        /**
         * initialize
         */
        private static MuldimDetailHisRepository INSTANCE = new MuldimDetailHisRepository();
    }

    /**
     * get single instance.
     *
     * @return MuldimDetailHisRepository
     */
    public static MuldimDetailHisRepository getInstance() {
        // The holder class creates INSTANCE once, on the first call.
        return Instance.INSTANCE;
    }
}
