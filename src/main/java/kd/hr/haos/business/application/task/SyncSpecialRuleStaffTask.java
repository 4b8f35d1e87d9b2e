/*
 * Re-syncs staffing usage for every org and every staff id passed in the job parameters, from a
 * given effective date, and reports progress to the scheduler. execute parses the parameters and
 * opens a new transaction. It starts BackGroundTaskSubcriber on a pool thread and then runs the
 * org and staff syncs in turn. The subscriber shares the id lists, sourceType and stop with
 * execute. About once a second it sends progress, and it sets the "syncing" cache tag for every id
 * on its first pass and then every 1800 passes. When execute sets stop in its finally block, the
 * subscriber clears the tags and exits. On failure the transaction rolls back and a job error
 * naming jobNumber is thrown.
 */
package kd.hr.haos.business.application.task;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;
import kd.hr.haos.business.application.service.ISyncPersonStaffApplication;
import kd.hr.haos.business.application.service.impl.SyncPersonStaffApplicationImpl;
import kd.hr.haos.business.domain.staff.service.ISyncPersonStaffService;
import kd.hr.haos.business.domain.staff.service.impl.SyncPersonStaffServiceImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 占编规则变更批量同步任务
 */
public class SyncSpecialRuleStaffTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(SyncSpecialRuleStaffTask.class);

    private ISyncPersonStaffApplication iSyncPersonStaffApplication = new SyncPersonStaffApplicationImpl();
    private ISyncPersonStaffService syncPersonStaffService = new SyncPersonStaffServiceImpl();

    /**
     * These fields are written by execute and read by the background subscriber thread.
     */
    private List<Long> orgIdList = new ArrayList<>();
    private List<Long> staffIdList = new ArrayList<>();
    private volatile boolean stop;
    private boolean exception;
    private String sourceType;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        logger.info("start_syncspeicialrulestaff_task, map {}", map);
        if (map == null) {
            return;
        }
        // 作业编码
        String jobNumber = map.getOrDefault("jobNumber", "").toString();

        // 生效日期
        Date startDate = null;
        try {
            // The effective date comes from the "startDate" parameter; a parse failure ends the
            // task before any sync starts.
            startDate = HRDateTimeUtils.parseDate((String) map.get("startDate"));
        } catch (ParseException e) {
            logger.error("SyncSpecialRuleStaffTask errorinfo ", e);
            throw new KDBizException(new ErrorCode(this.getClass().getName(), e.getMessage()));
        }
        // 架构主键列表
        Object orgIdListObj = map.get("orgId");
        if (orgIdListObj != null) {
            // The cast is unchecked, so the list may hold values of other types; the loops below
            // turn every element into a Long.
            orgIdList = (List<Long>) orgIdListObj;
        }
        // 员工ID列表
        Object staffIdListObj = map.get("staffIdList");
        if (staffIdListObj != null) {
            staffIdList = (List<Long>) staffIdListObj;
        }
        // 将orgIdList元素转换为Long
        for (int i = 0; i < orgIdList.size(); i++) {
            // Each element is turned into text and parsed, e.g. an Integer 5 or a String "5" both
            // become 5L.
            orgIdList.set(i, Long.parseLong(orgIdList.get(i) + ""));
        }
        // 将staffIdList元素转换为Long
        for (int i = 0; i < staffIdList.size(); i++) {
            staffIdList.set(i, Long.parseLong(staffIdList.get(i) + ""));
        }

        //1-占编规则发生变化
        sourceType = map.getOrDefault("sourceType", "").toString();
        String desc;
        // sourceType "1" only picks the first progress message; the sync steps are the same either
        // way.
        if (HRStringUtils.equals(sourceType, "1")) {
            desc = ResManager.loadKDString("不占编规则发生变化，正在同步占编信息", "SyncSpecialRuleStaffTask_1","hrmp-haos-business",new Object[0]);
        } else {
            desc = ResManager.loadKDString("正在同步占编信息。", "SyncSpecialRuleStaffTask_3","hrmp-haos-business", new Object[0]);
        }
        this.feedbackProgress(0, desc, null);

        // requiresNew runs the sync in its own transaction, which is closed in the finally block.
        TXHandle txHandle = TX.requiresNew();
        exception = false;
        long start = System.currentTimeMillis();
        try {
            // The subscriber is started before syncing so the progress updates and syncing tags
            // run while the sync works.
            BackGroundTaskSubcriber subscriber = new BackGroundTaskSubcriber(RequestContext.get());
            ThreadPools.executeOnce("task-BackGroundTaskSubcriber", subscriber);
            Date finalStartDate = startDate;
            // After each org finishes, its syncing tag is cleared at once instead of waiting for
            // the whole task.
            orgIdList.forEach(orgId -> {
                // 部门占用
                iSyncPersonStaffApplication.doSyncBuAllPerson(orgId, finalStartDate);
                syncPersonStaffService.cacheSyncIngTag(orgId, false);
            });
            staffIdList.forEach(staffId -> {
                // 人员占用
                iSyncPersonStaffApplication.doSyncStaffAllPerson(staffId, finalStartDate);
                syncPersonStaffService.cacheStaffSyncIngTag(staffId, false);
            });
        } catch (Exception e) {
            exception = true;
            logger.error("iSyncPersonStaffApplication failed, orgId {}, staffId {}", orgIdList, staffIdList);
            logger.error("iSyncPersonStaffApplication Exception", e);
            // The rollback is marked before the job error is thrown, so no partial sync is
            // committed.
            txHandle.markRollback();
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.task.SyncSpecialRuleStaffTask",
                    String.format(ResManager
                                    .loadKDString("[批量同步]-员工占编信息任务异常。查看任务异常及重新执行路径：【系统服务云-系统管理-调度管理-异常日志】，作业编码：%s",
                                  "SyncSpecialRuleStaffTask_0", "hrmp-haos-business", new Object[0]),
                            jobNumber)));
        } finally {
            // stop tells the subscriber loop to exit, and the tags are also cleared here so they
            // are reset even if the subscriber is slow to see stop.
            stop = true;
            orgIdList.forEach(orgId -> {
                syncPersonStaffService.cacheSyncIngTag(orgId, false);
            });
            staffIdList.forEach(staffId -> {
                syncPersonStaffService.cacheStaffSyncIngTag(staffId, false);
            });
            txHandle.close();
            long time = System.currentTimeMillis() - start;
            logger.info("iSyncPersonStaffApplication is end. cast {}", time);
        }
        // When exception is true, the job error is raised after the finally block has finished its
        // cleanup.
        if (exception) {
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.task.SyncSpecialRuleStaffTask",
                    String.format(ResManager.loadKDString("[批量同步]-员工占编信息任务异常。查看任务异常及重新执行路径：【系统服务云-系统管理-调度管理-异常日志】，作业编码：%s",
                            "SyncSpecialRuleStaffTask_0", "hrmp-haos-business", new Object[0]), jobNumber)));
        }

        // Reports success to the scheduler as custom data once every org and staff id has synced.
        HashMap<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("success", true);
        this.feedbackCustomdata(result);
    }

    /**
     * 运行中，等待任务结束标志，定期刷新同步中标记
     */
    class BackGroundTaskSubcriber implements Runnable {
        RequestContext rc;

        /**
         * The request context is captured on the task thread so the pool thread can run with the
         * same user and tenant.
         */
        BackGroundTaskSubcriber(RequestContext rc) {
            this.rc = rc;
        }

        @Override
        public void run() {
            // Pool threads do not inherit the task's context, so it is copied in before any
            // service call.
            RequestContext.copyAndSet(rc);
            int i = 1;
            // halfHour / 1000 gives 1800, the number of one-second passes between tag refreshes.
            long halfHour = 30 * 60 * 1000L;
            while (true) {
                if (stop) {
                    orgIdList.forEach(orgId -> {
                        syncPersonStaffService.cacheSyncIngTag(orgId, false);
                    });
                    staffIdList.forEach(staffId -> {
                        syncPersonStaffService.cacheStaffSyncIngTag(staffId, false);
                    });
                    break;
                }
                // Progress is read from the shared application object and shown against a fixed
                // total of 100.
                int progress = iSyncPersonStaffApplication.getProgress();
                String desc;
                if (HRStringUtils.equals(sourceType, "1")) {
                    desc = String.format(Locale.ROOT, ResManager
                                    .loadKDString("不占编规则发生变化，正在同步占编信息，同步进度“%1$s”/“%2$s”。",
                                            "SyncSpecialRuleStaffTask_2", "hrmp-haos-business",new Object[0]), progress,
                            100);
                } else {
                    desc = String.format(Locale.ROOT, ResManager.
                            loadKDString("不占编规则发生变化，正在同步占编信息，同步进度“%1$s”/“%2$s”。",
                                    "SyncSpecialRuleStaffTask_4", "hrmp-haos-business",new Object[0]),
                            progress, 100);
                }

                feedbackProgress(progress, desc, null);
                // i counts seconds (one loop per second)
                if (i == 1 || i % (halfHour / 1000L) == 0) {
                    // Tags are set to true when i is 1, 1800, 3600 and so on, which keeps them
                    // marked as syncing for long runs.
                    orgIdList.forEach(orgId -> {
                        syncPersonStaffService.cacheSyncIngTag(orgId, true);
                    });
                    staffIdList.forEach(staffId -> {
                        syncPersonStaffService.cacheStaffSyncIngTag(staffId, true);
                    });
                }
                try {
                    // The one-second sleep sets both the progress update rate and what i counts.
                    Thread.sleep(1000);
                    i++;
                } catch (InterruptedException interruptedException) {
                    throw new KDBizException(new ErrorCode("kd.hr.haos.business.task.SyncSpecialRuleStaffTask",
                            interruptedException.getMessage()));
                }
            }
        }
    }
}
