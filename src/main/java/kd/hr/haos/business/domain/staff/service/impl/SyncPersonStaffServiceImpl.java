/*
 * Domain service behind the rebuild of head-count occupation from person records. It finds the
 * use orgs of a business org, cuts the person assignments of use orgs or persons into dimension
 * segments (EmpposorgrelSplitBO) and stores them as org person staff info. It keeps the "syncing"
 * marks of orgs and staff plans while a rebuild runs, and dispatches SyncSpecialRuleStaffTask to
 * the scheduler when an occupation rule changes.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.haos.business.application.task.SyncSpecialRuleStaffTask;
import kd.hr.haos.business.application.task.SyncSpecialRuleStaffTaskClick;
import kd.hr.haos.business.domain.staff.models.EmpposorgrelSplitBO;
import kd.hr.haos.business.domain.staff.models.StaffSyncPersonInfoHelperBo;
import kd.hr.haos.business.domain.staff.service.IOrgPersonStaffInfoService;
import kd.hr.haos.business.domain.staff.service.ISyncPersonStaffService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 同步岗位任职信息服务
 */
public class SyncPersonStaffServiceImpl implements ISyncPersonStaffService {

    private static final Log logger = LogFactory.getLog(SyncPersonStaffServiceImpl.class);

    /**
     * 同步中标记：key 为 org-组织id 或 staff-编制id
     */
    private static final Map<String, Boolean> SYNCING_TAGS = new ConcurrentHashMap<>(16);

    /**
     * All saves of org person staff info in this class go through this service.
     */
    private final IOrgPersonStaffInfoService orgPersonStaffInfoService = new OrgPersonStaffInfoServiceImpl();

    /**
     * 业务组织下当前版本行政组织的 boid
     */
    @Override
    public List<Long> queryUseOrgIdListByOrgId(Long orgId) {
        // Each current-version administrative org row of the business org contributes its boid;
        // distinct removes boids that appear on several rows.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter filter = new QFilter("org", "=", orgId);
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] orgs = helper.queryOriginalArray("boid", new QFilter[]{filter});
        return Arrays.stream(orgs).map(dyn -> dyn.getLong("boid")).distinct().collect(Collectors.toList());
    }

    /**
     * @param useOrgIds 使用组织 boid
     */
    @Override
    public List<DynamicObject> getOrgPerson(StaffSyncPersonInfoHelperBo syncPersonInfoHelperBo, List<Long> useOrgIds) {
        // Persons are selected by use org here, with a null person list.
        return new EmpposorgrelSplitBO(syncPersonInfoHelperBo, useOrgIds, null).genStaffDimensionDy();
    }

    /**
     * @param personIds 人员id
     */
    @Override
    public List<DynamicObject> getPerson(StaffSyncPersonInfoHelperBo syncPersonInfoHelperBo, List<Long> personIds) {
        // Persons are selected by id here, with an empty use org list.
        return new EmpposorgrelSplitBO(syncPersonInfoHelperBo, Collections.emptyList(), personIds).genStaffDimensionDy();
    }

    /**
     * 保存人员维度信息，返回其任职经历id（去重）
     */
    @Override
    public List<Long> saveToPersonStaffInfo(DynamicObject[] personStaffObjs) {
        // Null or empty input returns an immutable empty list and saves nothing.
        if (personStaffObjs == null || personStaffObjs.length == 0) {
            return Collections.emptyList();
        }
        // One timestamp and one user id are shared by every row of the batch.
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject personStaffObj : personStaffObjs) {
            personStaffObj.set("creator", userId);
            personStaffObj.set("createtime", now);
        }
        orgPersonStaffInfoService.save(Arrays.asList(personStaffObjs));
        // Several dimension rows can come from one assignment, so the returned ids are made
        // distinct.
        return Arrays.stream(personStaffObjs).map(dyn -> dyn.getLong("empposorgrel_id")).distinct()
                .collect(Collectors.toList());
    }

    @Override
    public void cacheSyncIngTag(Long orgId, boolean isOk) {
        // The "org-" and "staff-" prefixes keep an org and a staff plan with the same id apart in
        // the shared map.
        tag("org-" + orgId, isOk);
    }

    @Override
    public void cacheStaffSyncIngTag(Long staffId, boolean isOk) {
        tag("staff-" + staffId, isOk);
    }

    @Override
    public boolean isOrgSyncIng(Long orgId) {
        // An absent key reads as false; the map is static, so marks are shared by every instance
        // in this JVM.
        return SYNCING_TAGS.getOrDefault("org-" + orgId, Boolean.FALSE);
    }

    @Override
    public boolean isStaffSyncIng(Long staffId) {
        return SYNCING_TAGS.getOrDefault("staff-" + staffId, Boolean.FALSE);
    }

    @Override
    public Map<String, Object> getSystemParameterRule(Long orgId) {
        // The parameters come back keyed by the org id as text, hence String.valueOf.
        Map<String, Map<String, Object>> params = StaffCommonService.batchLoadSystemParam(Collections.singletonList(orgId));
        Map<String, Object> param = params == null ? null : params.get(String.valueOf(orgId));
        // A missing org or a null result yields a new empty map rather than null.
        return param == null ? Maps.newHashMapWithExpectedSize(0) : param;
    }

    /**
     * @param id        执行规则的对象id：编制（haos_staff）时为编制id，否则为业务组织id
     * @param entityKey 执行规则实体
     */
    @Override
    public void dispatchSyncSpecialRuleStaffTask(Long id, String entityKey, CloseCallBack callBack, IFormView view, Date queryDate) {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(8);
        // For a staff plan the id goes under staffIdList; any other entity key treats the id as a
        // business org.
        if ("haos_staff".equals(entityKey)) {
            params.put("staffIdList", Lists.newArrayList(id));
            // The object is marked as syncing before the job is dispatched.
            cacheStaffSyncIngTag(id, true);
        } else {
            params.put("orgId", Lists.newArrayList(id));
            cacheSyncIngTag(id, true);
        }
        // A single-object dispatch uses sourceType "1"; the batch scope dispatch uses "2".
        dispatch(params, queryDate, "1", callBack, view);
    }

    /**
     * @param refOrgIds 受影响的组织
     */
    @Override
    public void batchDispatchSyncSpecialRuleStaffTaskStaffScope(List<Long> refOrgIds, String callBackId, CloseCallBack callBack,
                                                                IFormView view, Date delayQueryDate) {
        // An empty or null org list sets no marks and dispatches no job.
        if (CollectionUtils.isEmpty(refOrgIds)) {
            return;
        }
        refOrgIds.forEach(orgId -> cacheSyncIngTag(orgId, true));
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(8);
        // A fresh ArrayList keeps the job's id list mutable and apart from the caller's list.
        params.put("orgId", new ArrayList<>(refOrgIds));
        dispatch(params, delayQueryDate, "2", callBack, view);
    }

    private void tag(String key, boolean isOk) {
        // Clearing removes the key instead of storing false, so the map holds only orgs and plans
        // still marked.
        if (isOk) {
            SYNCING_TAGS.put(key, Boolean.TRUE);
        } else {
            SYNCING_TAGS.remove(key);
        }
    }

    /**
     * 构建并派发占编规则变更同步任务，生效日期默认今天；id 列表须可修改，任务会把其中元素就地转为 Long
     */
    private void dispatch(Map<String, Object> params, Date startDate, String sourceType, CloseCallBack callBack,
                          IFormView view) {
        // The suffix is a random number from 0 to 99999.
        String jobNumber = "SyncSpecialRuleStaff_" + new SecureRandom().nextInt(100000);
        // A null start date falls back to today before formatting.
        params.put("startDate", HRDateTimeUtils.formatDate(startDate == null ? new Date() : startDate));
        params.put("sourceType", sourceType);
        params.put("jobNumber", jobNumber);
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("haos");
        jobInfo.setJobType(JobType.REALTIME);
        // The job runs as the current user and in the current language.
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setNumber(jobNumber);
        jobInfo.setlName(new LocaleString(ResManager.loadKDString("占编规则变更同步员工占编信息", "SyncPersonStaffServiceImpl_0",
                "hrmp-haos-business", new Object[0])));
        // Every dispatch gets a fresh UUID as the job id.
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(SyncSpecialRuleStaffTask.class.getName());
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        // A null callback is replaced by an empty CloseCallBack.
        jobFormInfo.setCloseCallBack(callBack == null ? new CloseCallBack() : callBack);
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(false);
        jobFormInfo.setClickClassName(SyncSpecialRuleStaffTaskClick.class.getName());
        logger.info("dispatchSyncSpecialRuleStaffTask params:{}", params);
        // Without a view only the JobInfo is dispatched, so the callback, background, stop and
        // click-class settings of jobFormInfo take effect only in the view branch.
        if (view == null) {
            ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        } else {
            JobForm.dispatch(jobFormInfo, view);
        }
    }
}
