/*
 * Rebuilds staff detail data from person records for an organization, a staff record or a list of
 * person ids. The org and staff entry points resolve use-org ids and share one private routine.
 * That routine deletes old detail rows for those orgs from the start date, loads the persons and
 * hands them to syncStaff. syncStaff removes detail rows of specific staff types, runs the rule
 * engine to split persons into "match" and "notmatch", and clears more types for matched persons.
 * It then saves unmatched persons into the person staff info and creates detail rows for the ids
 * that save returns.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.service.ISyncPersonStaffApplication;
import kd.hr.haos.business.domain.staff.models.StaffSyncPersonInfoHelperBo;
import kd.hr.haos.business.domain.staff.service.IOrgUseStaffDetailService;
import kd.hr.haos.business.domain.staff.service.IStaffProjectService;
import kd.hr.haos.business.domain.staff.service.ISyncPersonStaffService;
import kd.hr.haos.business.domain.staff.service.impl.OrgUseStaffDetailServiceImpl;
import kd.hr.haos.business.domain.staff.service.impl.StaffProjectServiceImpl;
import kd.hr.haos.business.domain.staff.service.impl.SyncPersonStaffServiceImpl;
import kd.hr.haos.business.domain.staff.service.impl.UseOrgDetailRepository;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

/**
 * 人员同步编制应用服务
 */
public class SyncPersonStaffApplicationImpl implements ISyncPersonStaffApplication, OrgStaffConstants {

    private static Log LOG = LogFactory.getLog(SyncPersonStaffApplicationImpl.class);

    private ISyncPersonStaffService syncPersonStaffService = new SyncPersonStaffServiceImpl();
    private IOrgUseStaffDetailService iOrgUseStaffDetailService = new OrgUseStaffDetailServiceImpl();
    private IStaffProjectService staffProjectService = new StaffProjectServiceImpl();

    private int progress = 0;

    /**
     * The size is logged before the empty check, so the repository is expected to return a
     * non-null list. An empty list ends the call without deleting anything.
     */
    @Override
    public void doSyncBuAllPerson(Long orgId, Date startDate) {
        LOG.info("start sync person info to staff, orgId = {}", orgId);
        List<Long> useOrgIdList = syncPersonStaffService.queryUseOrgIdListByOrgId(orgId);
        LOG.info("1. get useOrgIdList end, size={}, list={}", useOrgIdList.size(), useOrgIdList);
        if (CollectionUtils.isEmpty(useOrgIdList)) {
            return;
        }
        doSyncBuAllPerson(useOrgIdList, startDate);
        LOG.info("sync end ,orgId = {}", orgId);
    }

    /**
     * Same flow as the org entry point, but the use-org ids come from the detail repository for
     * the single staff id.
     */
    @Override
    public void doSyncStaffAllPerson(Long staffId, Date startDate) {
        LOG.info("start sync person info to staff, staffId = {}", staffId);
        List<Long> useOrgIdList = UseOrgDetailRepository.getInstance().queryUseOrgIdList(Collections.singletonList(staffId));
        LOG.info("1. get useOrgIdList end, size={}, list={}", useOrgIdList.size(), useOrgIdList);
        if (CollectionUtils.isEmpty(useOrgIdList)) {
            return;
        }
        doSyncBuAllPerson(useOrgIdList, startDate);
        LOG.info("sync end ,staffId = {}", staffId);
    }

    @Override
    public int getProgress() {
        return this.progress;
    }


    /**
     * The deletion runs before persons are loaded, so rows in range are removed even when no
     * person is found. fromRevise is always false here, so type "1" rows of the loaded persons are
     * also removed.
     */
    private void doSyncBuAllPerson(List<Long> useOrgIdList, Date startDate) {
        // 1.删除旧数据 --按人员引用组织和日期
        iOrgUseStaffDetailService.delByUseOrgIdAndDateList(useOrgIdList, startDate);

        // 2.获取指定组织的人员
        StaffSyncPersonInfoHelperBo syncHelperBo = new StaffSyncPersonInfoHelperBo(startDate);
        List<DynamicObject> staffPersonInfos = syncPersonStaffService.getOrgPerson(syncHelperBo, useOrgIdList);
        LOG.info("staffPersonInfos_count ={}", staffPersonInfos.size());

        // 3.将将人员同步到人员编制信息表
        syncStaff(staffPersonInfos, false);
    }

    /**
     * An empty or null person list ends here before any deletion or rule-engine call.
     */
    private void syncStaff(List<DynamicObject> staffPersonInfos, boolean fromRevise){
        if (CollectionUtils.isEmpty(staffPersonInfos)) {
            return;
        }

        // Every person contributes its empposorgrel id, which is the key used by the type-based
        // deletions that follow.
        List<Long> depEmpIdList = staffPersonInfos.stream().map(dyn -> dyn.getLong("empposorgrel")).collect(Collectors.toList());
        // 删除来源于人员编制的编制关系明细
        if (!fromRevise){
            iOrgUseStaffDetailService.delByDepEmpIdListInStaffTYPE(depEmpIdList, Collections.singletonList("1"));
        }
        // 4.编制计算，对满足公共规则的人员按照动态计算规则中的编制项目前置生成编制数据
        Map<String, List<DynamicObject>> result = staffProjectService.batchCallRuleEngineFromSync(staffPersonInfos);

        // 匹配过动态计算规则的人员需要删除已经创建的编制关系信息，再走算法生成
        List<DynamicObject> matchRuleDyns = result.getOrDefault("match", Lists.newArrayList());
        iOrgUseStaffDetailService.delByDepEmpIdListInStaffTYPE(matchRuleDyns.stream()
                .map(dyn -> dyn.getLong("empposorgrel")).collect(Collectors.toList()), Arrays.asList("1", "3", "4"));


        // 5.将没有匹配动态计算规则的人员信息放入人员编制信息表
        List<DynamicObject> notMatchRuleDyns = result.getOrDefault("notmatch", Lists.newArrayList());
        DynamicObject[] notMatchRuleDynArr = notMatchRuleDyns.toArray(new DynamicObject[0]);

        // 将未匹配到的人员同步到HaosPersonStaffInfo中，返回新增的数据ID
        List<Long> needAddStaffDepempList = syncPersonStaffService.saveToPersonStaffInfo(notMatchRuleDynArr);
        // 将人员编制明细表中，新增的人员数据进行插入 历史编制 数据
        iOrgUseStaffDetailService.saveByDepempIdList(needAddStaffDepempList);
    }

    /**
     * Persons are loaded before their detail rows from startDate are deleted. The fromRevise flag
     * is passed through so that a revise run keeps existing type "1" rows.
     */
    @Override
    public void doSyncByPersonId(List<Long> person, Date startDate, boolean fromRevise) {
        StaffSyncPersonInfoHelperBo syncHelperBo = new StaffSyncPersonInfoHelperBo(startDate);
        List<DynamicObject> staffPersonInfos = syncPersonStaffService.getPerson(syncHelperBo, person);
        // 删除数据
        iOrgUseStaffDetailService.delByPersonIdAndDateList(person, startDate);

        syncStaff(staffPersonInfos, fromRevise);
    }

}
