/*
 * Keeps one staff detail entity and its history entity in step. The detail entity holds the rows
 * as they stand (datastatus temporary, effecting or invalided, with their bo, effdt and leffdt);
 * the history entity holds one version row per effective change, linked to its detail row through
 * the join field the subclass names. Saving temporary data writes detail rows only. Effecting new
 * or changed rows saves them as effecting and opens a new current version, closing the one before.
 * A change of the org version alone rewrites the current version in place. Deleting removes the
 * detail rows and closes their current version as invalided.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * 编制明细 his data Service 父类
 */
public abstract class AbstractStaffHistoryService {

    private static final Log logger = LogFactory.getLog(AbstractStaffHistoryService.class);

    protected final String entityName;
    protected final String hisEntityName;
    protected final HRBaseServiceHelper helper;
    protected final HRBaseServiceHelper hisHelper;

    public AbstractStaffHistoryService(String entityName, String hisEntityName) {
        this.entityName = entityName;
        this.hisEntityName = hisEntityName;
        this.helper = new HRBaseServiceHelper(entityName);
        this.hisHelper = new HRBaseServiceHelper(hisEntityName);
    }

    /**
     * 历史表关联明细表的字段标识
     */
    protected abstract String getHisJoinName();

    /**
     * 暂存：明细行以暂存状态保存，不生成历史版本
     */
    public void batchSaveTempBoDataHis(StaffHisParamBO staffHisParamBO) {
        List<DynamicObject> dyns = staffHisParamBO.getDyns();
        if (CollectionUtils.isEmpty(dyns)) {
            return;
        }
        dyns.forEach(dyn -> dyn.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue()));
        helper.save(withIds(dyns));
    }

    /**
     * 新增并生效
     */
    public void batchSaveAndEnableBoDataHis(List<DynamicObject> dyns) {
        saveEffecting(dyns);
        addVersions(dyns);
    }

    /**
     * 变更并生效：新版本生效，上一版本失效
     */
    public void batchModifyAndEffectBoData(List<DynamicObject> dyns) {
        batchSaveAndEnableBoDataHis(dyns);
    }

    /**
     * 仅组织版本变化：修订当前版本，不新增版本
     */
    public void batchModifyBoDataHis(List<DynamicObject> dyns) {
        saveEffecting(dyns);
        for (DynamicObject dyn : dyns) {
            DynamicObject[] current = currentVersions(dyn.getLong("id"));
            if (current.length == 0) {
                addVersions(List.of(dyn));
                continue;
            }
            for (DynamicObject version : current) {
                HRDynamicObjectUtils.copy(dyn, version);
            }
            hisHelper.save(current);
        }
    }

    /**
     * 删除：删除明细行，当前版本置为已失效
     */
    public void batchDeleteBoDataHis(List<DynamicObject> dyns) {
        List<Long> ids = dyns.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        closeVersions(ids, EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue());
        helper.delete(ids);
        logger.info("AbstractStaffHistoryService.batchDeleteBoDataHis entity={}, ids={}", entityName, ids);
    }

    /**
     * 删除暂存数据（仅暂存状态的明细行）
     */
    public void batchDeleteTempData(Object[] ids) {
        QFilter filter = new QFilter("id", "in", Arrays.asList(ids));
        filter.and("datastatus", "=", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue());
        helper.deleteByFilter(new QFilter[]{filter});
    }

    /**
     * 删除编制下所有明细及其历史版本
     */
    public void deleteByStaffIds(List<Long> staffIds) {
        DynamicObject[] rows = helper.queryOriginalArray("id", new QFilter[]{new QFilter("staff", "in", staffIds)});
        List<Long> ids = Arrays.stream(rows).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        if (!ids.isEmpty()) {
            hisHelper.deleteByFilter(new QFilter[]{new QFilter(getHisJoinName(), "in", ids)});
            helper.delete(ids);
        }
    }

    private void saveEffecting(List<DynamicObject> dyns) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        for (DynamicObject dyn : dyns) {
            dyn.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue());
            if (dyn.getDate("effdt") == null) {
                dyn.set("effdt", today);
            }
            if (dyn.getDate("leffdt") == null) {
                dyn.set("leffdt", OrgDateTimeUtil.BSLED);
            }
        }
        helper.save(withIds(dyns));
    }

    /**
     * Closes the current version of each row and opens a new one from today.
     */
    private void addVersions(List<DynamicObject> dyns) {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        closeVersions(dyns.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList()),
                EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue());
        DynamicObject[] versions = new DynamicObject[dyns.size()];
        for (int i = 0; i < versions.length; i++) {
            DynamicObject version = hisHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dyns.get(i), version);
            version.set(getHisJoinName(), dyns.get(i).getLong("id"));
            version.set("bsed", today);
            version.set("bsled", OrgDateTimeUtil.BSLED);
            version.set("iscurrentversion", "1");
            versions[i] = version;
        }
        hisHelper.save(versions);
    }

    private void closeVersions(List<Long> detailIds, String dataStatus) {
        if (detailIds.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter(getHisJoinName(), "in", detailIds);
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] current = hisHelper.loadDynamicObjectArray(new QFilter[]{filter});
        if (current.length == 0) {
            return;
        }
        Date yesterday = HRDateTimeUtils.addDay(HRDateTimeUtils.truncateDate(new Date()), -1);
        for (DynamicObject version : current) {
            Date bsed = version.getDate("bsed");
            version.set("bsled", bsed != null && bsed.after(yesterday) ? bsed : yesterday);
            version.set("iscurrentversion", "0");
            version.set("datastatus", dataStatus);
        }
        hisHelper.save(current);
    }

    private DynamicObject[] currentVersions(long detailId) {
        QFilter filter = new QFilter(getHisJoinName(), "=", detailId);
        filter.and("iscurrentversion", "=", "1");
        return hisHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * New rows without an id get one, so their versions can point at them.
     */
    private DynamicObject[] withIds(List<DynamicObject> dyns) {
        List<DynamicObject> noId = dyns.stream().filter(dyn -> dyn.getLong("id") == 0L).collect(Collectors.toList());
        if (!noId.isEmpty()) {
            long[] ids = ORM.create().genLongIds(entityName, noId.size());
            for (int i = 0; i < ids.length; i++) {
                noId.get(i).set("id", ids[i]);
            }
        }
        return dyns.toArray(new DynamicObject[0]);
    }
}
