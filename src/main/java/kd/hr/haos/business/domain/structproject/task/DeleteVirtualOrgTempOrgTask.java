/*
 * Scheduled task that finds every virtual organization whose current version is still in temporary
 * status "A" and deletes all of them in one batch through the org delete service. The first query
 * fetches only ids, which are then reloaded by primary key so the delete service gets complete
 * objects. A failure during the delete is logged and rethrown as a KDBizException, so the
 * scheduler sees the run as failed. When nothing matches, only the start and end log lines are
 * written.
 */
package kd.hr.haos.business.domain.structproject.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.org.service.BatchOrgDeleteOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgExecuteOpService;

public class DeleteVirtualOrgTempOrgTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(DeleteVirtualOrgTempOrgTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
		LOGGER.info("DeleteVirtualOrgTempOrgTask_start");
		// 创建查询条件 查询当前有效虚拟组织
		QFilter virtualFilter = new QFilter("isvirtualorg", QCP.equals, true);
		QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", QCP.equals, true);
		// 临时状态
		QFilter tempStatusFilter = new QFilter("status", QCP.equals, "A");
		// The three conditions are ANDed into virtualFilter, so a row must be virtual, the current
		// version and in status A at the same time.
		virtualFilter.and(isCurrentVersionFilter);
		virtualFilter.and(tempStatusFilter);

		OrgRepository orgRepository = OrgRepository.getInstance();
		DynamicObject[] tempVirtualOrgIds = orgRepository.queryOrgDys("id", virtualFilter);

		if (tempVirtualOrgIds != null && tempVirtualOrgIds.length > 0) {
			List<Long> ids = Arrays.stream(tempVirtualOrgIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
			LOGGER.info("DeleteVirtualOrgTempOrgTask_delete_org_ids_{}", ids);
			DynamicObject[] tempVirtualOrgDys = orgRepository.loadByPks(ids);
			OperateOption operateOption = OperateOption.create();
			// The flag is set as the string "true" on the option object, which is passed whole to
			// the delete service.
			operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
			// 创建一个业务逻辑处理的类
			BatchOrgDeleteOpService batchOrgDeleteOpService = new BatchOrgDeleteOpService(tempVirtualOrgDys, true,
					operateOption, null, true);
			// 执行一个操作
			BatchOrgExecuteOpService batchOrgExecuteOpService = new BatchOrgExecuteOpService(batchOrgDeleteOpService);

			try {
				batchOrgExecuteOpService.execute();
			} catch (Exception e) {
				LOGGER.error("DeleteVirtualOrgTempOrgTask_delete_org_error", e);
				// The original exception's message becomes the description of a fixed error code,
				// and the stack trace is kept only in the log line above.
				throw new KDBizException(
						new ErrorCode("DeleteVirtualOrgTempOrgTask_delete_org_error", e.getMessage()));
			}

		}

		LOGGER.info("DeleteVirtualOrgTempOrgTask_end");
	}
}
