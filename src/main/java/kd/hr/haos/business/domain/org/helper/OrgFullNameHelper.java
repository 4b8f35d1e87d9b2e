/*
 * Builds full-name timeline rows from organisation structure versions, and schedules a background
 * job that refreshes organisation full names. buildOrgFullNameDys sorts the versions by start date
 * and merges consecutive versions of the same organisation whose structure long number stays the
 * same into one span. It then asks OrgFullNameServiceWrapper for the timeline rows of each span
 * and concatenates them. dispatchUpdateOrgFullNameJob sends the realtime job built by
 * buildJobFormInfo only when no transaction is active.
 */
package kd.hr.haos.business.domain.org.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.form.CloseCallBack;
import kd.bos.lang.Lang;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.org.service.fullname.task.OrgFullNameUpdateTask;
import kd.hr.haos.business.domain.org.service.fullname.task.OrgFullNameUpdateTaskClick;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.model.org.OrgStructBo;

public class OrgFullNameHelper {
    /**
     * 根据组织版本数据构造组织全称时间轴数据
     * @param structDys 组织版本数据(需要排序所以使用list类型)
     * @return 组织全称时间轴数据
     */
    public static List<DynamicObject> buildOrgFullNameDys(List<DynamicObject> structDys, boolean includeFuture) {
        // The input is copied so that sorting never reorders the caller's list.
        // Comparator.comparing uses natural ordering, so a version with a null startdate makes the
        // sort throw.
        List<DynamicObject> structDyList = Lists.newArrayList(structDys);
        // 创建全称时间轴返回值
        List<DynamicObject> fullNameDys = Lists.newArrayListWithExpectedSize(structDys.size() * 5);
        // 根据组织生效日排序组织版本数据
        structDyList.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
        // 全称发生变化的版本数据
        List<OrgStructBo> needAddFullNameStructList = Lists.newArrayListWithExpectedSize(structDyList.size());
        // 上一个组织版本数据字典
        Map<Long, OrgStructBo> orgLastStructMap = Maps.newHashMapWithExpectedSize(structDyList.size());
        // 仅获取全称有变化的行政组织版本数据
        for (DynamicObject structDy : structDyList) {
            // 行政组织的业务主键
            Long orgId = PropertyGetUtils.getDyBdPropId(structDy, "adminorg.id");
            // 组织长编码
            String structLongNumber = structDy.getString("structlongnumber");
            // 结构生效日期
            Date startDate = structDy.getDate("startdate");
            // 结构失效日期
            Date endDate = structDy.getDate("enddate");
            // A fresh OrgStructBo per version; it is kept only if it opens a new span.
            OrgStructBo orgStructBo = new OrgStructBo(orgId, structLongNumber, startDate, endDate);
            // 上一个组织版本数据
            OrgStructBo lastStructDy = orgLastStructMap.get(orgId);
            // The first version seen for an organisation always opens a span, because no earlier
            // long number exists to compare with.
            if (lastStructDy == null) {
                // 如果是第一次行政组织的版本数据，直接新增全称
                needAddFullNameStructList.add(orgStructBo);
            } else {
                String lastStructLongNumber = lastStructDy.getStructLongNumber();
                if (!lastStructLongNumber.equals(structLongNumber)) {
                    // 长编码不一样，说明全称不一样，新增全称
                    needAddFullNameStructList.add(orgStructBo);
                } else {
                    // 如果长编码一样，说明全称不变，只更新上一个版本数据的结束日期
                    lastStructDy.setStructEndDate(endDate);
                    // Extending lastStructDy works because the same object already sits in
                    // needAddFullNameStructList. Skipping the put keeps that span's object in the
                    // map. Example: A (months 1–3, "01!02"), B (months 4–6, "01!02"), C (months
                    // 7+, "01!03") yield two spans, months 1–6 "01!02" and months 7+ "01!03".
                    continue;
                }
            }
            // The map is advanced only when a new span was opened, so later versions compare
            // against the span's long number.
            orgLastStructMap.put(orgId, orgStructBo);
        }
        OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
        for (OrgStructBo orgStructBo : needAddFullNameStructList) {
            String structLongNumber = orgStructBo.getStructLongNumber();
            // One service call per span. Spans whose call returns null add nothing to the result.
            List<DynamicObject> fullNameDyList = fullNameServiceWrapper.createFullNameTimeLineDy(
                    structLongNumber, orgStructBo.getStructStartDate(),
                    orgStructBo.getStructEndDate(), includeFuture,
                    true);
            if (fullNameDyList != null) {
                fullNameDys.addAll(fullNameDyList);
            }
        }
        return fullNameDys;
    }

    /**
     * 调度更新组织全称后台任务
     *
     * @param orgIds 组织业务主键
     */
    public static void dispatchUpdateOrgFullNameJob(Collection<Long> orgIds) {
        // Inside an active transaction the method does nothing at all: no job is built or
        // dispatched.
        if (!TX.inTX()) {
            JobFormInfo jobFormInfo = buildJobFormInfo(orgIds);
            ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        }
    }

    /**
     * Job parameters take the shape {"orgIds": {"ids": set}}. A null collection gives an empty
     * set, and duplicate ids collapse because a Set is used.
     */
    public static JobFormInfo buildJobFormInfo(Collection<Long> orgIds) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("haos");
        jobInfo.setJobType(JobType.REALTIME);
        // 任务发起用户Id
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        // 任务发起用户所用Lang
        jobInfo.setRunByLang(Lang.get());
        // nextDouble is in [0,1), so the suffix is the decimal text of a number in [0,10000), e.g.
        // "OrgFullName_Op_4821.37…". The job's identifier is the UUID set below.
        String jobNumber = "OrgFullName_Op_" + new SecureRandom().nextDouble() * 10000;
        jobInfo.setNumber(jobNumber);
        jobInfo.setlName(new LocaleString(
                ResManager.loadKDString("组织执行全称更新任务", "OrgFullNameHelper_0",
                        "hrmp-haos-business", new Object[]{})));
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(OrgFullNameUpdateTask.class.getName());
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(8);
        JSONObject orgIdObj = new JSONObject();
        Set<Long> ids = Sets.newHashSetWithExpectedSize(0);
        if (orgIds != null) {
            ids.addAll(orgIds);
        }
        orgIdObj.put("ids", ids);
        params.put("orgIds", orgIdObj);
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCloseCallBack(new CloseCallBack());
        jobFormInfo.setCanBackground(true);
        // The job may run in the background but offers no stop action; clicks are handled by
        // OrgFullNameUpdateTaskClick.
        jobFormInfo.setCanStop(false);
        jobFormInfo.setClickClassName(OrgFullNameUpdateTaskClick.class.getName());
        // 30分钟超时
        jobFormInfo.setTimeout(60 * 60 / 2);
        return jobFormInfo;
    }
}
