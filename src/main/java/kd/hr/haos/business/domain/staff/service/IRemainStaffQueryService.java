package kd.hr.haos.business.domain.staff.service;

import kd.bos.algo.DataSet;

/**
 * 剩余编制查看相关服务
 */
public interface IRemainStaffQueryService {
    /**
     * 查询需要编制查看页面展示的相关数据
     *
     * @return
     */
    DataSet query();


    /**
     * 计算总数，分页用
     * @return
     */
    int count();
}
