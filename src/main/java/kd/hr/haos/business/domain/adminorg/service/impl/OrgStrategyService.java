/*
 * Wraps four remote calls to the IHRCSStrategyService of the hrcs service, which add, change,
 * disable or enable strategies for administrative organizations. Callers get the single shared
 * instance from getInstance and pass a list. Every method follows the same path: an empty or null
 * list returns at once, otherwise the parameters are logged and the remote method is invoked. A
 * result reporting failure is only logged at info level and the method still returns normally. Any
 * exception thrown by the call is rethrown as a KDBizException whose message carries the current
 * trace id.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.models.StrategyChangeBo;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 行政组织策略服务
 */
public class OrgStrategyService {

	private static final Log LOGGER = LogFactory.getLog(OrgStrategyService.class);

	/**
	 * volatile is needed so another thread never sees a reference to an instance that is only
	 * partly constructed under the double-checked locking below.
	 */
	private static volatile OrgStrategyService orgStrategyService = null;

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both passed the outer check from each creating an instance.
	 */
	public static OrgStrategyService getInstance(){
		if (orgStrategyService == null){
			synchronized (OrgStrategyService.class){
				if (orgStrategyService == null){
					orgStrategyService = new OrgStrategyService();
				}
			}
		}
		return orgStrategyService;
	}

	/**
	 * 新增行政组织时添加策略
	 * @param orgList 行政组织
	 */
	public void addOrgStrategy(List<DynamicObject> orgList) {
		// A null or empty list makes no remote call and is treated as success.
		if (CollectionUtils.isEmpty(orgList)) {
			LOGGER.info("success with empty param");
			return;
		}
		// Only the id of each organization is logged, not the whole object.
		LOGGER.info(String.format("param: %s", orgList.stream()
				.map(dy -> dy.getLong("id"))
				.collect(Collectors.toList())));

		try {
			// The list is wrapped in an Object array so that the remote method receives it as one
			// argument, not as separate arguments.
			HRMServiceResult hrmServiceResult = (HRMServiceResult)HRMServiceHelper.invokeHRMPService(
					"hrcs",
					"IHRCSStrategyService",
					"addStrategyByNewOrg",
					new Object[]{orgList});
			// A failed result raises nothing, so the caller cannot tell success from a remote
			// failure that was reported in the result.
			if (hrmServiceResult.isSuccess()) {
				LOGGER.info("success");
			} else {
				LOGGER.info(String.format("fail by %s", hrmServiceResult.getMessage()));
			}
		} catch (Exception ex) {
			LOGGER.error(ex);
			// The localized message is built from key OrgStrategyService_0 and filled with the
			// current trace id, so the failure can be matched to logs.
			String message = String.format(
					ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。","OrgStrategyService_0", "hrmp-haos-busness", new Object[0]),
					TraceIdUtil.getCurrentTraceIdString());
			throw new KDBizException(new ErrorCode(OrgStrategyService.class.getName(), message));
		}
	}

	/**
	 * 变更行政组织时变更策略
	 * @param strategyChangeBoList 策略变更信息
	 */
	public void changeOrgStrategy(List<StrategyChangeBo> strategyChangeBoList) {
		if (CollectionUtils.isEmpty(strategyChangeBoList)) {
			LOGGER.info("success with empty param");
			return;
		}
		LOGGER.info(String.format("param: %s", strategyChangeBoList));
		// Each change object is turned into a map through toMap, and this list of maps is what the
		// remote batch method receives.
		List<Map<String, Object>> param = strategyChangeBoList.stream()
				.map(StrategyChangeBo::toMap)
				.collect(Collectors.toList());
		try {
			HRMServiceResult hrmServiceResult = (HRMServiceResult)HRMServiceHelper.invokeHRMPService(
					"hrcs",
					"IHRCSStrategyService",
					"batchModifyStrategyByOrg",
					new Object[]{param});
			if (hrmServiceResult.isSuccess()) {
				LOGGER.info("success");
			} else {
				LOGGER.info(String.format("fail by %s", hrmServiceResult.getMessage()));
			}
		} catch (Exception ex) {
			LOGGER.error(ex);
			String message = String.format(
					ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。","OrgStrategyService_0", "hrmp-haos-busness", new Object[0]),
					TraceIdUtil.getCurrentTraceIdString());
			throw new KDBizException(new ErrorCode(OrgStrategyService.class.getName(), message));
		}
	}

	/**
	 * 停用策略
	 * @param orgIdList 组织id列表
	 */
	public void disableOrgStrategy(List<Long> orgIdList) {
		if (CollectionUtils.isEmpty(orgIdList)) {
			LOGGER.info("success with empty param");
			return;
		}
		LOGGER.info(String.format("param: %s", orgIdList));
		try {
			// The raw list of organization ids is sent as is; enableOrgStrategy sends the same
			// shape to enableStrategy.
			HRMServiceResult hrmServiceResult = (HRMServiceResult)HRMServiceHelper.invokeHRMPService(
					"hrcs",
					"IHRCSStrategyService",
					"disableStrategy",
					new Object[]{orgIdList});
			if (hrmServiceResult.isSuccess()) {
				LOGGER.info("success");
			} else {
				LOGGER.info(String.format("fail by %s", hrmServiceResult.getMessage()));
			}
		} catch (Exception ex) {
			LOGGER.error(ex);
			String message = String.format(
					ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。","OrgStrategyService_0", "hrmp-haos-busness", new Object[0]),
					TraceIdUtil.getCurrentTraceIdString());
			throw new KDBizException(new ErrorCode(OrgStrategyService.class.getName(), message));
		}
	}

	/**
	 * 启用策略
	 * @param orgIdList 组织id列表
	 */
	public void enableOrgStrategy(List<Long> orgIdList) {
		if (CollectionUtils.isEmpty(orgIdList)) {
			LOGGER.info("success with empty param");
			return;
		}
		LOGGER.info(String.format("param: %s", orgIdList));
		try {
			HRMServiceResult hrmServiceResult = (HRMServiceResult)HRMServiceHelper.invokeHRMPService(
					"hrcs",
					"IHRCSStrategyService",
					"enableStrategy",
					new Object[]{orgIdList});
			if (hrmServiceResult.isSuccess()) {
				LOGGER.info("success");
			} else {
				LOGGER.info(String.format("fail by %s", hrmServiceResult.getMessage()));
			}
		} catch (Exception ex) {
			LOGGER.error(ex);
			String message = String.format(
					ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。","OrgStrategyService_0", "hrmp-haos-busness", new Object[0]),
					TraceIdUtil.getCurrentTraceIdString());
			throw new KDBizException(new ErrorCode(OrgStrategyService.class.getName(), message));
		}
	}

}
