/*
 * Saves and deletes staff plans (haos_staff) with their detail data. saveEntryData runs, plan by
 * plan, the save chain over the plan's entries: duty orgs, then use orgs, then the multi-dimension
 * entries (position, job, labor relation type and every configured extension dimension), each turning
 * the page entries into detail rows. The collected rows then go to the history step: a temporary plan
 * (enable "10") saves them as temporary data, any other plan changes them against what is stored.
 * The delete methods remove plan headers, and detail rows with their history, by plan id.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.business.domain.staff.service.IOpService;
import kd.hr.haos.business.domain.staff.service.IStaffService;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;

/**
 * 编制信息服务
 */
public class StaffServiceImpl implements IStaffService {

    private static final Log logger = LogFactory.getLog(StaffServiceImpl.class);

    private final IOpService opService = new OrgStaffBaseService();

    @Override
    public void saveBaseData(DynamicObject[] baseObj) {
        StaffRepository.getInstance().save(baseObj);
    }

    /**
     * @param entryObjs 编制数据包
     */
    @Override
    public void saveEntryData(DynamicObject[] entryObjs, String tableName) {
        // The chain takes the temporary or formal branch from the first plan it is given, so
        // every plan runs a chain, and the temporary or change step, of its own.
        for (DynamicObject entryObj : entryObjs) {
            DynamicObject[] staffDynArr = new DynamicObject[]{entryObj};
            List<StaffHisParamBO> staffHisParamBOs = Lists.newArrayListWithExpectedSize(16);
            buildSaveChain(staffDynArr).invokeStaffSave(staffDynArr, staffHisParamBOs);
            logger.info("StaffServiceImpl.saveEntryData staffHisParamBOs.size:{}", staffHisParamBOs.size());
            if ("10".equals(entryObj.getString("enable"))) {
                opService.saveTemp(staffHisParamBOs);
            } else {
                opService.change(staffHisParamBOs);
            }
        }
    }

    @Override
    public void deleteBaseData(List<Long> staffIds) {
        StaffRepository.getInstance().deleteByIds(staffIds.toArray());
    }

    @Override
    public void deleteEntryData(List<Long> staffIds) {
        new StaffDutyOrgHisService().deleteByStaffIds(staffIds);
        new StaffUseOrgHisService().deleteByStaffIds(staffIds);
        new StaffDimensionHisService().deleteByStaffIds(staffIds);
    }

    /**
     * 职责组织 -> 使用组织 -> 多维度（岗位、职位、用工关系类型、扩展维度）
     */
    private AbstractOrgStaffSaveService buildSaveChain(DynamicObject[] staffDynArr) {
        DutyOrgInfoSaveChain dutyOrgChain = new DutyOrgInfoSaveChain(staffDynArr);
        UseOrgInfoSaveChain useOrgChain = new UseOrgInfoSaveChain(staffDynArr);
        dutyOrgChain.setNextStaffSaveService(useOrgChain);
        useOrgChain.setPreStaffSaveService(dutyOrgChain);

        List<AbstractMultiSaveService> multiChains = Lists.newArrayList(new PositionInfoSaveChain(staffDynArr),
                new JobInfoSaveChain(staffDynArr), new LaborRelTypeInfoSaveChain(staffDynArr));
        new StaffExtEntryHelper().getExtDim().stream()
                .map(dim -> DynamicDimensionEnum.match(dim.getString("staffdimension")))
                .filter(Objects::nonNull)
                .forEach(extEnum -> multiChains.add(new ExtDimensionSaveChain(staffDynArr, extEnum)));
        for (int i = 1; i < multiChains.size(); i++) {
            multiChains.get(i - 1).setNextMultiSaveService(multiChains.get(i));
        }
        useOrgChain.setNextStaffSaveService(multiChains.get(0));
        multiChains.get(0).setPreStaffSaveService(useOrgChain);
        return dutyOrgChain;
    }
}
