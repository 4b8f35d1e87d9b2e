package kd.hr.haos.business.application.service;

import java.util.Date;
import java.util.List;

/**
 * @desc: 人员编制同步接口
 */
public interface ISyncPersonStaffApplication {

    /**
     * 同步人员编制信息
     *
     * @param adminOrgId 按行政组织id 启动同步操作
     * @param date       同步初始时间
     */
    void doSyncBuAllPerson(Long adminOrgId, Date date);

    /**
     * 获取 人员编制同步笔数进度
     *
     * @return 进度百分比
     */
    int getProgress();

    /**
     * 按人员id同步编制信息
     *
     * @param personIds id集合
     */
    void doSyncByPersonId(List<Long> personIds, Date date, boolean forceUpdate);

    /**
     * 按编制组织启动人员编制同步服务
     */
    void doSyncStaffAllPerson(Long adminOrgId, Date date);
}
