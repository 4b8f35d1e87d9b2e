/*
 * Scheduled task that recomputes organization full names once per full-name config. It reads its
 * parameters from the job map: an orgIds JSON holding an "ids" array, lookBackDays,
 * splitCheckSync, lockId and disableAfterFinish. From these it builds one InitOrgFullNameArgs that
 * every config shares. For each selected config it takes a distributed lock keyed by the config id
 * and runs OrgFullNameServiceWrapper.initAllOrgLongName. In split-check mode it also rewrites each
 * config's join symbol and saves all changed configs in one call after the loop. On success it can
 * disable the job and schedule that launched it.
 */
package kd.hr.haos.business.domain.org.service.fullname.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.dao.dbImpl.DbTaskDAO;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameConfigHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.org.service.fullname.bo.InitOrgFullNameArgs;
import kd.hr.haos.common.constants.AdminOrgFullNameConstants;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.joda.time.DateTime;

public class OrgFullNameUpdateTask extends AbstractTask implements AdminOrgFullNameConstants {

	private static final Log LOG = LogFactory.getLog(OrgFullNameUpdateTask.class);
	private static final String LOOK_BACK_DAYS = "lookBackDays";

	private final String TASK_RUNNING_DESC = ResManager.loadKDString("正在执行", "OrgFullNameUpdateTask_0",
			"hrmp-haos-business", new Object[0]);

	/** When "true", every config gets the system full-name separator as join symbol and is recomputed */
	private static final String SPLIT_CHECK_SYNC = "splitCheckSync";
	/**
	 * When "true", the job and schedule that launched this task are disabled after a run that ends
	 * without an exception.
	 */
	private static final String DISABLE_AFTER_FINISH = "disableAfterFinish";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		LOG.info("OrgFullNameUpdateTask_start");

		LOG.info("OrgFullNameUpdateTask_map={}", map);
		long startTime = System.currentTimeMillis();
		try {
			TaskDao taskDao = new DbTaskDAO();
			// Progress is set to 1 right away so the progress form shows the task as running
			// before any config is processed.
			taskDao.updateProgress(taskId, 1, TASK_RUNNING_DESC, null);

			Object orgIdsStr = map.get("orgIds");
			Set<Long> orgIds = Sets.newHashSetWithExpectedSize(0);
			if (orgIdsStr != null && HRStringUtils.isNotEmpty(String.valueOf(orgIdsStr))) {
				JSONObject orgIdsObj;
				// orgIds may arrive as a Map or as a JSON string. A Map is serialized and parsed
				// again so both forms yield a JSONObject. For example, {"ids":[101,102]} gives
				// {101, 102}. A missing "ids" array leaves the set empty, and a string that is not
				// a JSON object throws into the outer catch.
				if (orgIdsStr instanceof Map) {
					orgIdsObj = JSONObject.parseObject(JSONObject.toJSONString(orgIdsStr));
				} else {
					orgIdsObj = JSONObject.parseObject(String.valueOf(orgIdsStr));
				}
				JSONArray orgIdArray = orgIdsObj.getJSONArray("ids");
				if (orgIdArray != null) {
					orgIds.addAll(orgIdArray.toJavaList(Long.class));
				}
			}

			Object lookBackDays = map.get(LOOK_BACK_DAYS);
			Date startDate = null;
			// startDate stays null when lookBackDays is absent. The default of 3 applies only when
			// a value is present but not an integer. For example, 7 gives midnight of the local
			// day seven days before today.
			if (lookBackDays != null && HRStringUtils.isNotEmpty(String.valueOf(lookBackDays))) {
				int lookBackDaysNum = 3;
				try {
					lookBackDaysNum = Integer.parseInt(String.valueOf(lookBackDays));
				} catch (Exception e) {
					LOG.error("OrgFullNameUpdateTask_parseLookBackDays_error_{}", lookBackDays);
				}
				DateTime dateTime = new DateTime().withTimeAtStartOfDay();
				startDate = dateTime.minusDays(lookBackDaysNum).toDate();
			}

			boolean isSplitCheckSync = "true".equals(String.valueOf(map.get(SPLIT_CHECK_SYNC)));
			InitOrgFullNameArgs args = new InitOrgFullNameArgs();
			// In split-check mode the org ids and start date are left unset, so the recompute is
			// not narrowed by them.
			if (!isSplitCheckSync) {
				args.setInitOrgIds(orgIds);
				args.setStartDate(startDate);
			}
			args.setTaskId(this.taskId);
			args.setTaskDao(taskDao);

			// A lockId restricts the run to the config whose id equals it; without one, every
			// config is processed.
			Object lockId = map.get("lockId");
			DynamicObject[] allOrgFullNameConfigDys = OrgFullNameConfigHelper.getAllOrgFullNameConfigDys();
			if (allOrgFullNameConfigDys != null) {
				String fullNameSep = HaosOrgUnitServiceHelper.getFullNameSep();
				LOG.info("OrgFullNameUpdateTask_config_size_{}", allOrgFullNameConfigDys.length);
				List<DynamicObject> updateList =
						Lists.newArrayListWithExpectedSize(allOrgFullNameConfigDys.length);
				for (DynamicObject orgFullNameConfigDy : allOrgFullNameConfigDys) {
					String joinSymbol = orgFullNameConfigDy.getString("joinsymbol");
					// In split-check mode, configs that already use the system separator need no
					// change and are skipped entirely.
					if (isSplitCheckSync && fullNameSep.equals(joinSymbol)) {
						continue;
					}

					long configLockId = orgFullNameConfigDy.getLong("id");
					// The join symbol is changed on the same object the wrapper receives, so the
					// recompute uses the new separator. lockId is set to this config's id, so the
					// filter below always passes and each config is locked under its own id. The
					// change is persisted only after the loop.
					if (isSplitCheckSync) {
						orgFullNameConfigDy.set("joinsymbol", fullNameSep);
						lockId = configLockId;
					}
					// Ids are compared as strings, so a numeric or string lockId both match the
					// config id.
					if (lockId != null && !HRStringUtils.equals(String.valueOf(lockId), String.valueOf(configLockId))) {
						continue;
					}
					DLock lock =
							lockId != null ? DLock.create("orgfullname_config_save_lock_" + lockId) : null;
					try {
						// If another holder has the lock, this config is only logged and skipped,
						// not retried.
						if ((lock != null) && (!lock.tryLock())) {
							LOG.info("OrgFullNameUpdateTask_initAllOrgLongName_is_running_lockId={}", lock);
						} else {
							LOG.info("OrgFullNameUpdateTask_start_initAllOrgLongName");
							long startInitTime = System.currentTimeMillis();
							OrgFullNameServiceWrapper orgFullNameServiceWrapper =
									new OrgFullNameServiceWrapper(orgFullNameConfigDy);
							orgFullNameServiceWrapper.initAllOrgLongName(args);
							if (isSplitCheckSync) {
								updateList.add(orgFullNameConfigDy);
							}
							LOG.info("OrgFullNameUpdateTask_end_initAllOrgLongName_cost_time_{}",
									System.currentTimeMillis() - startInitTime);
						}
					} finally {
						if (lock != null) {
							lock.unlock();
						}
					}
				}

				// The changed configs are saved together only after every config has run. An
				// exception earlier in the loop leaves all of them unsaved.
				if (!updateList.isEmpty()) {
					OrgFullNameConfigHelper.updateOrgFullNameConfigDy(
							updateList.toArray(new DynamicObject[0]));
				}
			}

			boolean disableAfterFinish = "true".equals(String.valueOf(map.get(DISABLE_AFTER_FINISH)));
			if (disableAfterFinish) {
				disableJobAndPlan();
			}
		} catch (Exception e) {
			LOG.error("OrgFullNameUpdateTask_error_", e);
			// The exception is rethrown after logging so the scheduler records the failure, and
			// the disable step is not reached.
			throw e;
		} finally {
			LOG.info("OrgFullNameUpdateTask_end_cost_time_{}", System.currentTimeMillis() - startTime);
		}
	}

	/**
	 * Looks up this task's record to find its job and schedule ids. Each one is disabled only when
	 * it is non-empty, so a task with no schedule disables just its job.
	 */
	private void disableJobAndPlan() {
		TaskDao taskDao = new DbTaskDAO();
		TaskInfo taskInfo = taskDao.get(taskId);
		String jobId = taskInfo.getJobId();
		String scheduleId = taskInfo.getScheduleId();
		ScheduleManager scheduleManager =
				ServiceFactory.getService(ScheduleManager.class);
		if (HRStringUtils.isNotEmpty(jobId)) {
			scheduleManager.disableJob(jobId);
		}
		if (HRStringUtils.isNotEmpty(scheduleId)) {
			scheduleManager.disableSchedule(scheduleId);
		}
	}
}
