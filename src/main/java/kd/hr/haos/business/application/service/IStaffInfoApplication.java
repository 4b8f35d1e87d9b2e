package kd.hr.haos.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 编制应用接口
 */
public interface IStaffInfoApplication {

    /**
     * 编制信息保存服务
     *
     * @param staffDynArr 编制信息数据包
     */
    void saveStaffInfo(DynamicObject[] staffDynArr);

    /**
     * 根据数据包删除编制信息
     *
     * @param staffDyns 数据包
     */
    void deleteStaffInfo(DynamicObject[] staffDyns);
}
