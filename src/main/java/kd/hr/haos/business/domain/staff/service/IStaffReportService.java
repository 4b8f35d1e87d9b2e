package kd.hr.haos.business.domain.staff.service;

import java.util.List;

/**
 * 岗位报表接口
 */
public interface IStaffReportService {

    /**
     * 根据岗位编号生成数据
     * @param staffIds 岗位的id集合
     */
    void saveReportData(List<Long> staffIds);
}
