/*
 * Routes staff-detail history operations to a service chosen by the StaffHisParamBO entity name.
 * haos_dutyorgdetail, haos_useorgdetail and haos_muldimendetail each have their own
 * AbstractStaffHistoryService, and a BO for any other entity does nothing. enable and disable set
 * the enable flag and then modify-and-effect the objects, while saveTemp and deleteTemp delegate
 * to the temporary-data calls. change loads what the database holds for the staff record and
 * compares it with the submitted objects. It splits them into new, changed, version-only and
 * deleted sets, each sent to its own history call.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.business.domain.staff.service.IOpService;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class OrgStaffBaseService implements IOpService {

    /**
     * Static and unmodifiable, so every instance shares the same three history service objects;
     * the double-brace initializer builds an anonymous HashMap subclass once.
     */
    private static Map<String, AbstractStaffHistoryService> staffHisAttachMap = Collections.unmodifiableMap(
            new HashMap<String, AbstractStaffHistoryService>() {{
                put("haos_dutyorgdetail", new StaffDutyOrgHisService());
                put("haos_useorgdetail", new StaffUseOrgHisService());
                put("haos_muldimendetail", new StaffDimensionHisService());
            }}
    );

    /**
     * saveTemp：职务兼职和非主任职分别有不同的处理
     *
     * @param staffDyns 需要按照单据维度转换为特定的dyn和其他数据
     */
    @Override
    public void saveTemp(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            // The whole BO, not just its objects, is passed on, and unlike the other operations
            // there is no empty-list check before the call.
            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            if (attach != null) {
                attach.batchSaveTempBoDataHis(staffHisParamBO);
            }
        });
    }

    @Override
    public void enable(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            // BOs with no objects are skipped before any service lookup.
            if (CollectionUtils.isEmpty(staffHisParamBO.getDyns())) {
                return;
            }

            staffHisParamBO.getDyns().stream().forEach(dyn -> {
                // The flag is stored as the string "1"; disable uses "0" through the same
                // modify-and-effect path.
                dyn.set("enable", "1");
            });

            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            if (attach != null) {
                attach.batchModifyAndEffectBoData(staffHisParamBO.getDyns());
            }
        });
    }

    @Override
    public void change(List<StaffHisParamBO> boList) {
        boList.stream().forEach(staffHisParamBO -> {
            // The lists are rebuilt for each BO, so one BO's objects never reach another BO's
            // calls; boList.size() is only a capacity hint.
            List<DynamicObject> changeDynList = Lists.newArrayListWithExpectedSize(boList.size());
            List<DynamicObject> modifyDynList = Lists.newArrayListWithExpectedSize(boList.size());
            List<DynamicObject> newDynList = Lists.newArrayListWithExpectedSize(boList.size());
            List<DynamicObject> deleteDynList = Lists.newArrayListWithExpectedSize(boList.size());

            // Loaded before classification because both the change test and the delete test
            // compare against these ids.
            DynamicObject[] dynsFromDB = getDynsFromDB(staffHisParamBO);
            List<DynamicObject> needToBeOpDynList = staffHisParamBO.getDyns();
            List<Long> onlyOrgVersionChangeEntryIdList = staffHisParamBO.getOnlyOrgVersionChangeList();
            if (!CollectionUtils.isEmpty(needToBeOpDynList)) {
                // 数据库中已有记录的ID
                List<Long> idFromDBList = Arrays.stream(dynsFromDB).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());

                // 1.区分新增 2.变更 3.修改
                needToBeOpDynList.stream().forEach(dyn -> {
                    // The version-only list is checked first, so an id found both there and in the
                    // database goes to modify, not change. Any id missing from the loaded records
                    // is treated as new.
                    long id = dyn.getLong("id");
                    // 单独修改组织版本
                    if (onlyOrgVersionChangeEntryIdList.contains(id)) {
                        modifyDynList.add(dyn);
                    } else if (idFromDBList.contains(id)) {
                        changeDynList.add(dyn);
                    } else {
                        newDynList.add(dyn);
                    }
                });
            }

            // 传过来需要被删除的记录 4.删除
            List<Long> idNeedToOpList = needToBeOpDynList.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            List<Long> noChangeIdList = staffHisParamBO.getNoChangeIdList();
            Arrays.stream(dynsFromDB).forEach(dyn -> {
                long id = dyn.getLong("id");
                // DB中存在, 删除, needToBeOp列表中不存在，如果id在noChange中，则这条记录不做dyn操作
                if (!idNeedToOpList.contains(id) && !noChangeIdList.contains(id)) {
                    // 需要删除的
                    deleteDynList.add(dyn);
                }
            });

            // The sets are applied in the order new, change, delete, modify, and empty sets are
            // skipped. If the entity has no mapped service, the classification is discarded.
            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            if (attach != null) {
                if (!CollectionUtils.isEmpty(newDynList)) {
                    attach.batchSaveAndEnableBoDataHis(newDynList);
                }

                if (!CollectionUtils.isEmpty(changeDynList)) {
                    attach.batchModifyAndEffectBoData(changeDynList);
                }

                if (!CollectionUtils.isEmpty(deleteDynList)) {
                    attach.batchDeleteBoDataHis(deleteDynList);
                }

                if (!CollectionUtils.isEmpty(modifyDynList)) {
                    attach.batchModifyBoDataHis(modifyDynList);
                }
            }
        });
    }

    /**
     * 获取 DB中该编制下暂存或生效且有组织权限的记录
     */
    private DynamicObject[] getDynsFromDB(StaffHisParamBO staffHisParamBO) {
        String entityName = staffHisParamBO.getEntityName();
        // A helper is built per call because the entity name varies by BO.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        long staffId = staffHisParamBO.getStaffId();

        QFilter staffIdFilter = new QFilter("staff", "=", staffId);
        QFilter orgPermQFilter;
        // Each known entity gets its own org-permission filter, so records the current user cannot
        // see are neither changed nor deleted.
        if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForUseOrgEntry();
        } else if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForDutyOrgEntry();
        } else if (HRStringUtils.equals(entityName, "haos_muldimendetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForMultiEntry();
        } else {
            // Other entities get an always-true filter, so only the staff and status filters
            // restrict the load.
            orgPermQFilter = new QFilter("1", "=", 1);
        }

        // Only records in the temporary and effecting statuses are loaded. A submitted id whose
        // record has another status is therefore classified as new in change.
        QFilter effectingFilter = new QFilter("datastatus", "in",
                new String[]{EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue(),
                        EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()});

        return helper.loadDynamicObjectArray(new QFilter[]{staffIdFilter, effectingFilter, orgPermQFilter});
    }

    @Override
    public void disable(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            if (CollectionUtils.isEmpty(staffHisParamBO.getDyns())) {
                return;
            }

            staffHisParamBO.getDyns().stream().forEach(dyn -> {
                dyn.set("enable", "0");
            });

            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            if (attach != null) {
                attach.batchModifyAndEffectBoData(staffHisParamBO.getDyns());
            }
        });
    }

    @Override
    public void deleteTemp(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            List<DynamicObject> dyns = staffHisParamBO.getDyns();
            if (CollectionUtils.isEmpty(dyns)) {
                return;
            }

            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            if (attach != null) {
                // Ids are deduplicated so repeated objects for one record produce a single delete;
                // toArray yields an Object array.
                attach.batchDeleteTempData(dyns.stream().map(dyn -> dyn.getLong("id")).distinct().toArray());
            }
        });
    }

}
