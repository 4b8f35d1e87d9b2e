/*
 * Gives one shared entry point to haos_staffcase records. It offers an existence check by id,
 * reads of enabled records filtered by employee, audit status or a date, a full load, and a bulk
 * update. The filtered reads all fetch the same five fields and sort by bsed descending, so the
 * entry with the latest bsed comes first.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.staff.StaffCaseConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 业务方案操作仓储服务
 */
public class StaffCaseRepository implements StaffCaseConstants {
    /**
     * Bound to haos_staffcase; every method of the single shared instance goes through this
     * helper.
     */
    private HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffcase");

    /**
     * 内部类实现单例模式
     */
    private static class StaffCaseInstance {
        /**
         * Built when the holder class is first initialised, which happens only once, on the first
         * getInstance call.
         */
        private static StaffCaseRepository staffCaseRepository = new StaffCaseRepository();
    }

    /**
     * 静态方法返回单例对象
     */
    public static StaffCaseRepository getInstance() {
        return StaffCaseInstance.staffCaseRepository;
    }

    /**
     * True when at least one row has this id; the in operator is given a single value here.
     */
    public boolean isExistsById(Long id) {
        //构造过滤参数
        QFilter idFilter = new QFilter("id", "in", id);
        //查询staffcase是否存在
        return helper.isExists(idFilter);
    }

    /**
     * Filters on employee membership, enable equal to 1 and status equal to C, as the two methods
     * below also do.
     */
    public DynamicObject[] queryEnableAndAuditDyns(List<Long> personIdList) {
        //构造过滤参数
        QFilter personnelIdListFilter = new QFilter("employee", "in", personIdList);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");//审核
        //查询staffcase
        return helper.query("id, empposorgrel, employee, bsed, bsled", new QFilter[]{enableFilter, statusFilter, personnelIdListFilter}, "bsed desc");
    }

    public DynamicObject[] queryAllEnableAndAuditDyns() {
        //查询所有启用的staffcase
        QFilter enableFilter = new QFilter("enable", "=", "1");//启用
        QFilter statusFilter = new QFilter("status", "=", "C");//审核
        //查询staffcase
        return helper.query("id, empposorgrel, employee, bsed, bsled", new QFilter[]{enableFilter, statusFilter}, "bsed desc");
    }

    public DynamicObject[] queryAllDyns() {
        // The constant 1 = 1 condition restricts nothing, so every haos_staffcase row is loaded as
        // a full object, with no order argument.
        QFilter allEqualsFilter = new QFilter("1", "=", 1);
        return helper.loadDynamicObjectArray(new QFilter[]{ allEqualsFilter});
    }

    public DynamicObject[] queryAllEnableAndAuditDynsByDate(Date queryDate) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        // bsed and bsled must bracket queryDate inclusively, so a row whose bsed or bsled equals
        // queryDate still matches.
        QFilter dateFilter = new QFilter("bsed", "<=", queryDate);
        dateFilter.and("bsled", ">=", queryDate);
        // 查询命中日期的事务业务人员方案
        return helper.query("id, empposorgrel, employee, bsed, bsled", new QFilter[] { enableFilter, statusFilter, dateFilter }, "bsed desc");
    }

    public void updateDyns(DynamicObject[] staffCaseDyns) {
        helper.update(staffCaseDyns);
    }
}
