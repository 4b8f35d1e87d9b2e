/*
 * Orchestrates changes to charge-person records. Each write method sets the status field, saves
 * through the ChargePersonDomainServiceImpl singleton and then calls sendMsg, which publishes the
 * affected employee ids as a haos_chargeperson.sync event. Modification backs the stored record up
 * as a new row with status "-2", overwrites the stored record with the incoming values and returns
 * both copies in a ModifyResult. That result feeds the single-record writeChargeLog, while the
 * parameter-based writeChargeLog groups records into log rows. setPositionCharge collects the
 * position and start date of each qualifying record for position-level handling.
 */
package kd.hr.haos.business.domain.chargeperson.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.hr.haos.business.application.service.impl.ChargePersonParam;
import kd.hr.haos.business.domain.chargeperson.IChargeService;
import kd.hr.haos.common.constants.ChangeSourceEnum;
import kd.hr.haos.common.constants.HAOSChargePersonConstants;
import kd.hr.haos.common.model.charge.ModifyResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 负责人接口服务实现类
 */
public class ChargeServiceImpl implements IChargeService, HAOSChargePersonConstants {

	private static final Log logger = LogFactory.getLog(ChargeServiceImpl.class);

	/**
	 * Volatile so that a thread which sees a non-null reference outside the lock also sees the
	 * fully constructed object; it is filled lazily by getInstance.
	 */
	private static volatile IChargeService CHARGESERVICE = null;

	/**
	 * Double-checked locking: the outer null check skips the lock once the instance exists, and
	 * the inner check stops two threads that raced past the first check from both constructing
	 * one. Any failure is logged and rethrown as KDBizException carrying the cause's message.
	 */
	public static IChargeService getInstance() {
		try {
			if (null == CHARGESERVICE) {
				synchronized (ChargeServiceImpl.class) {
					if (null == CHARGESERVICE) {
						try {
							CHARGESERVICE = new ChargeServiceImpl();
							logger.info("HRPIServiceFactory-dependency-check,new-ChargeServiceImpl()-success");
						} catch (Throwable t) {
							logger.error("HRPIServiceFactory-dependency-check,new-ChargeServiceImpl()-fail", t);
							throw new KDBizException(
									new ErrorCode(
											"kd.hr.haos.business.domain.chargeperson.impl.ChargeServiceImpl",
											t.getMessage()));
						}
					}
				}
			}
		} catch (Throwable t) {
			logger.error("HRPIServiceFactory-dependency-check,ChargeServiceImpl-getInstance()-fail", t);
			throw new KDBizException(
					new ErrorCode("kd.hr.haos.business.domain.chargeperson.impl.ChargeServiceImpl",
							t.getMessage()));
		}
		return CHARGESERVICE;
	}

	@Override
	public Object[] addChargePerson(List<DynamicObject> chargePersons) {
		// Today at midnight, so a record ending later today still counts as ending today.
		Date nowWithoutTime = HRDateTimeUtils.truncateDate(new Date());
		for (DynamicObject chargePerson : chargePersons) {
			// 根据失效时间来确定数据状态；失效时间如果大于当天则生效
			if (chargePerson.getDate("leffdt").after(nowWithoutTime)) {
				chargePerson.set("datastatus", "1");
			} else {
				chargePerson.set("datastatus", "2");
			}
		}
		ChargePersonDomainServiceImpl chargeRepository = ChargePersonDomainServiceImpl.getInstance();
		// The event goes out only after the save returns; if the save throws, no sync message is
		// sent.
		Object[] result = chargeRepository.save(chargePersons.toArray(new DynamicObject[0]));
		sendMsg(chargePersons);
		return result;
	}

	@Override
	public Object[] removeChargePerson(List<DynamicObject> chargePersonList) {
		for (DynamicObject chargePerson : chargePersonList) {
			// 根据结束时间来确定数据状态
			if (chargePerson.getDate("leffdt").before(chargePerson.getDate("effdt"))) {
				chargePerson.set("datastatus", "-2");
			} else {
				chargePerson.set("datastatus", "2");
			}
		}
		ChargePersonDomainServiceImpl chargeRepository = ChargePersonDomainServiceImpl.getInstance();
		Object[] result = chargeRepository.save(chargePersonList.toArray(new DynamicObject[0]));

		sendMsg(chargePersonList);
		return result;
	}

	/**
	 * The record is located by the incoming id, which must already exist in the database. With
	 * changeCheck on, null is returned when effdt, ismain, the assignment id, explain and
	 * datastatus all match the stored values. Any other field difference alone does not count as a
	 * change.
	 */
	private ModifyResult modifyChargePerson(DynamicObject chargePerson,boolean changeCheck) {

		ModifyResult returnResult = new ModifyResult();

		ChargePersonDomainServiceImpl chargeRepository = ChargePersonDomainServiceImpl.getInstance();

		DynamicObject updateChargePerson = chargeRepository.loadOneById(chargePerson.getLong("id"));
		// An empty object of the same entity that will receive the backup copy of the stored
		// values.
		DynamicObject hisChargePerson = chargeRepository.getServiceHelper().generateEmptyDynamicObject();


		// 检查是否有实际修改，只有开始时间，任职经历，explain，ismain，数据状态有修改才记录
		if(changeCheck &&
			updateChargePerson.getDate("effdt").getTime() == chargePerson.getDate("effdt").getTime()
				&& updateChargePerson.getString("ismain").equals(chargePerson.getString("ismain"))
				&& updateChargePerson.getLong("empposorgrel.id") == chargePerson.getLong("empposorgrel.id")
				&& HRStringUtils.equalsIgnoreCase(updateChargePerson.getString("explain"),chargePerson.getString("explain"))
				&& HRStringUtils.equalsIgnoreCase(updateChargePerson.getString("datastatus"),chargePerson.getString("datastatus"))){
			return null;
		}

		// The id is excluded from both copies so the stored record keeps its own id and the backup
		// can receive a fresh one below.
		Set<String> ignoreSet = new HashSet<>(Collections.singletonList("id"));
		// 备份 负责人
		HRDynamicObjectUtils.copy(updateChargePerson,hisChargePerson,ignoreSet);
		// 将最新值覆盖数据库中的值，方便用于更新
		HRDynamicObjectUtils.copy(chargePerson,updateChargePerson,ignoreSet);
		// A new id turns the backup into a separate row on save instead of overwriting the stored
		// one.
		long id = ORM.create().genLongId("haos_chargeperson");
		hisChargePerson.set("id",id);
		// The result holds references, so the status change made to hisChargePerson below is also
		// visible through getOldCharge.
		returnResult.setOldCharge(hisChargePerson);
		returnResult.setNewCharge(updateChargePerson);
		// 备份数据修改状态为无效
		hisChargePerson.set("datastatus", "-2");
		// 现有数据更新
		chargeRepository.save(new DynamicObject[]{updateChargePerson, hisChargePerson});
		sendMsg(Lists.newArrayList(updateChargePerson,hisChargePerson));
		return returnResult;
	}

	/**
	 * 修改负责人，无实际修改时返回null
	 *
	 * @param chargePerson
	 */
	@Override
	public ModifyResult modifyChargePerson(DynamicObject chargePerson) {

		// Callers must handle the null result, which means nothing was saved and no event was
		// sent.
		return modifyChargePerson(chargePerson,true);
	}

	/**
	 * 作废负责人
	 *
	 * @param chargePersonList
	 */
	@Override
	public void discardChargePerson(List<DynamicObject> chargePersonList) {
		// Records are only re-marked with status "-2" and saved, not removed, so queries filtering
		// on status "1" or "2" no longer return them.
		chargePersonList.forEach(chargePerson -> {
			chargePerson.set("datastatus", "-2");
		});
		ChargePersonDomainServiceImpl chargeRepository = ChargePersonDomainServiceImpl.getInstance();
		chargeRepository.save(chargePersonList.toArray(new DynamicObject[0]));
		sendMsg(chargePersonList);
	}

	@Override
	public void deleteChargePerson(List<DynamicObject> chargePersonList) {
		chargePersonList.forEach(chargePerson -> {
			chargePerson.set("datastatus", "-2");
		});
		ChargePersonDomainServiceImpl chargeRepository = ChargePersonDomainServiceImpl.getInstance();
		chargeRepository.save(chargePersonList.toArray(new DynamicObject[0]));
		sendMsg(chargePersonList);
	}

	/**
	 * 修改负责人 注意：该方法不会进行修改的前后值比较
	 *
	 * @param chargePerson
	 */
	@Override
	public ModifyResult modifyChargePersonWithoutCheck(DynamicObject chargePerson) {
		return modifyChargePerson(chargePerson,false);
	}

	@Override
	public void writeChargeLog(ChargePersonParam chargePersonParam, String operateType) {
		List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();
		// Operate type "2" is logged through the other overload, so it is skipped here, as is an
		// empty list.
		if (CollectionUtils.isEmpty(chargePersonList) || HRStringUtils.equals(operateType, "2")) {
			return;
		}
		Map<String, List<DynamicObject>> orgEffDtGroupMap = Maps.newHashMapWithExpectedSize(16);
		// 例如 委派部门 编辑的是 部门级负责人, 则记录一条日志记录
		if (chargePersonParam.isGroupLog()) {
			// 负责人按照生效时间和委派组织分组
			for (DynamicObject chargePerson : chargePersonList) {
				long adminOrgId = chargePerson.getLong("adminorg.id");
				Date effDt = chargePerson.getDate("effdt");
				// Example: org 100 with effdt at midnight of some day gives the key "100-"
				// followed by the Date's toString text, so records of the same org and the same
				// start instant share one log row.
				String groupKey = adminOrgId + "-" + effDt;
				List<DynamicObject> chargePersonGroupList = orgEffDtGroupMap.getOrDefault(groupKey, new ArrayList<>());
				chargePersonGroupList.add(chargePerson);
				orgEffDtGroupMap.put(groupKey, chargePersonGroupList);
			}
		} else {
			// 例如 人员 编辑的是 多个部门的负责人的调任经历, 则记录多条日志记录
			orgEffDtGroupMap = chargePersonList.stream().collect(Collectors.
					groupingBy(chargePersonDy -> chargePersonDy.getString("empposorgrel.id")
							+ "-" + chargePersonDy.getString("adminorg.id")));
		}

		ChargeLogDomainServiceImpl chargeLogRepository = new ChargeLogDomainServiceImpl();
		HRBaseServiceHelper serviceHelper = chargeLogRepository.getServiceHelper();
		List<DynamicObject> chargeLogList = Lists.newArrayListWithExpectedSize(16);
		// 写入负责人日志记录中
		orgEffDtGroupMap.forEach((groupKey, chargePersonGroupList) -> {
			DynamicObject chargeLog = serviceHelper.generateEmptyDynamicObject();
			// 取出变更操作的任务经历, 分组时已知, 即使是一条, 也是一个列表, 这样做的目的是 跨多个部门的负责人调动任职经历时区别
			DynamicObject chargePerson = chargePersonGroupList.get(0);
			Object adminOrg = chargePerson.get("adminorg");
			chargeLog.set("adminorg", adminOrg);
			chargeLog.set("operatetype", operateType);
			// Operate type "0" logs the start date; every other type logs the end date.
			Date date = "0".equals(operateType) ?
					chargePerson.getDate("effdt") : chargePerson.getDate("leffdt");
			chargeLog.set("effdt", date);
			// 取出任职经历和人员
			Object chargePersonId = chargePerson.get("empposorgrel");
			Object employee = chargePerson.get("empposorgrel.employee");
			// The change source is resolved per org, assignment and employee by the parameter
			// object, so different groups can carry different sources.
			chargeLog.set("changesource", chargePersonParam.getChangeSourceId(adminOrg, chargePersonId, employee));
			chargeLog.set("explain", chargePerson.get("explain"));
			chargeLog.set("creator", RequestContext.get().getCurrUserId());
			// Each record of the group adds one line to the employee collection, pointing at its
			// assignment record.
			DynamicObjectCollection person = chargeLog.getDynamicObjectCollection("employee");
			chargePersonGroupList.forEach(item -> {
				DynamicObject object = new DynamicObject(person.getDynamicObjectType());
				object.set("fbasedataid", item.get("empposorgrel"));
				person.add(object);
			});
			chargeLogList.add(chargeLog);
		});
		// All log rows are saved in a single call after the map has been fully walked.
		chargeLogRepository.save(chargeLogList.toArray(new DynamicObject[0]));
	}

	@Override
	public void writeChargeLog(DynamicObject chargePerson, String operateType, ChangeSourceEnum changeSourceEnum, ModifyResult modifyResult) {

		// Only operate type "2" with a non-null modifyResult is logged here, so passing the null
		// returned by an unchanged modifyChargePerson writes nothing.
		if (modifyResult == null || chargePerson == null ||  !HRStringUtils.equals(operateType, "2")) {
			return;
		}


		ChargeLogDomainServiceImpl chargeLogRepository = new ChargeLogDomainServiceImpl();
		HRBaseServiceHelper serviceHelper = chargeLogRepository.getServiceHelper();
		DynamicObject chargeLog = serviceHelper.generateEmptyDynamicObject();

		// 负责人信息
		chargeLog.set("adminorg", chargePerson.get("adminorg"));
		chargeLog.set("operatetype", operateType);
		chargeLog.set("effdt", chargePerson.get("effdt"));
		chargeLog.set("explain", chargePerson.get("explain"));
		chargeLog.set("changesource", changeSourceEnum.getId());
		chargeLog.set("creator", RequestContext.get().getCurrUserId());

		// 人员
		DynamicObjectCollection personList = chargeLog.getDynamicObjectCollection("employee");
		DynamicObject person = new DynamicObject(personList.getDynamicObjectType());
		// The assignment record is stored in fbasedataid, the same field the grouped overload
		// fills from empposorgrel.
		person.set("fbasedataid",chargePerson.getDynamicObject("empposorgrel"));
		personList.add(person);

		// 分开写日志
		DynamicObjectCollection chargeLogEntryList = chargeLog.getDynamicObjectCollection("entryentity");

		// One entry is added per changed field, each holding the full old and new records. Changes
		// to explain or datastatus alone leave the entry list empty while the log row is still
		// saved.
		if(modifyResult.getOldCharge().getDate("effdt").getTime() != modifyResult.getNewCharge().getDate("effdt").getTime()){
			DynamicObject chargeLogEntry = new DynamicObject(chargeLogEntryList.getDynamicObjectType());
			chargeLogEntry.set("modifyfieldname", "effdt");
			chargeLogEntry.set("beforecharge",modifyResult.getOldCharge());
			chargeLogEntry.set("aftercharge",modifyResult.getNewCharge());
			chargeLogEntryList.add(chargeLogEntry);
		}
		if(!modifyResult.getOldCharge().getString("ismain").equals(modifyResult.getNewCharge().getString("ismain"))){
			DynamicObject isMainChargeLogEntry = new DynamicObject(chargeLogEntryList.getDynamicObjectType());
			isMainChargeLogEntry.set("modifyfieldname", "ismain");
			isMainChargeLogEntry.set("beforecharge",modifyResult.getOldCharge());
			isMainChargeLogEntry.set("aftercharge",modifyResult.getNewCharge());
			chargeLogEntryList.add(isMainChargeLogEntry);
		}
		// The ids are compared as strings, so a null id string on the old record would make this
		// equals call throw.
		if(!modifyResult.getOldCharge().getString("empposorgrel.id").equals(modifyResult.getNewCharge().getString("empposorgrel.id"))){
			DynamicObject isMainChargeLogEntry = new DynamicObject(chargeLogEntryList.getDynamicObjectType());
			isMainChargeLogEntry.set("modifyfieldname", "empposorgrel.id");
			isMainChargeLogEntry.set("beforecharge",modifyResult.getOldCharge());
			isMainChargeLogEntry.set("aftercharge",modifyResult.getNewCharge());
			chargeLogEntryList.add(isMainChargeLogEntry);
		}
		chargeLogRepository.saveOne(chargeLog);
	}

	@Override
	public void setPositionCharge(ChargePersonParam chargePersonParam, String operateType) {


		List<DynamicObject> chargePersonList = chargePersonParam.getChargePersons();

		// Maps position id to start date; when two records share a position, the later record in
		// the list overwrites the earlier one.
		Map<Long, Date> param = Maps.newHashMapWithExpectedSize(chargePersonList.size());

		// 任职经历所在部门
		Set<Long> adminOrgIds  = chargePersonList.stream().map(chargePerson -> {
			return chargePerson.getDynamicObject("empposorgrel").getLong("adminorg.id");
		}).collect(Collectors.toSet());
		// Only the first record's charge org is checked below, on the assumption that the whole
		// list belongs to one org; an empty list makes get() throw.
		long firstChargeOrgId=chargePersonList.stream().map(chargePerson -> {
			return chargePerson.getLong("adminorg.id");
		}).findFirst().get();

		// 哪些数据需要更新岗位信息
		chargePersonList.stream().filter(chargePerson -> {
			long adminOrgId = chargePerson.getLong("adminorg.id");
			DynamicObject depEmpInfo = chargePerson.getDynamicObject("empposorgrel");
			long depEmpId = depEmpInfo.getLong("id");
			long employeeId = chargePerson.getLong("empposorgrel.employee.id");
			// 有以下情况才允许进行岗位负责人修改，任一满足即可。
			// 1、新增 2、人工新增的负责人
			Long changeSourceId = chargePersonParam.getChangeSourceId(adminOrgId, depEmpId, employeeId);
			// A record qualifies either because the operation is an add ("1") or because its
			// change source is manual entry.
			return "1".equals(operateType) || ChangeSourceEnum.MANUAL_ENTRY.getId().equals(changeSourceId);

		}).forEach(chargePerson -> {
			DynamicObject depEmpInfo = chargePerson.getDynamicObject("empposorgrel");

			param.put(depEmpInfo.getLong("position.id"),chargePerson.getDate("effdt"));
		});

		if (!CollectionUtils.isEmpty(param)) {
			// 委派部门是否为任职经历所在部门
			if(adminOrgIds.contains(firstChargeOrgId)){
				logger.info("invoke hbpm IDarkPostionService handlePositionIsLeader method, param={}, operateType={}",
						param, operateType);
			}else {
				String paramValue = queryParamValueOfOdcConfigParam();
				// For operate type "0" on an outside org, the configured value "0" stops
				// processing after logging it.
				if( "0".equals(operateType) && HRStringUtils.equals("0",paramValue)){
					logger.info("outerdeptchargeperson={}",paramValue);
					return;
				}
				logger.info("invoke hbpm IDarkPostionService handlePositionIsLeaderV2 method, param:{}, operateType:{}",
						param, operateType);

			}
		}


	}

	/**
	 * Reads the outerdeptchargeperson setting from the haos service through HRMServiceHelper and
	 * casts the result to String.
	 */
	private String queryParamValueOfOdcConfigParam() {
		return (String) HRMServiceHelper
				.invokeHRMPService("haos",
				"IHAOSOdcConfigParamService",
				 "queryParamValueOfOdcConfigParam",
				  new Object[]{"outerdeptchargeperson"});
	}

	private static final String EVENT_NUMBER = "haos_chargeperson.sync";

	/**
	 * 触发负责人同步事件，传递相关人员id
	 * @param chargePersons
	 */
	private void sendMsg(List<DynamicObject> chargePersons) {

		// A set removes duplicate employees, so two records of the same person produce one id in
		// the event data.
		Set<Long> employeeIds = chargePersons.stream().map(chargePerson -> {

			DynamicObject depEmpInfo = chargePerson.getDynamicObject("empposorgrel");

			return depEmpInfo.getLong("employee.id");
		}).collect(Collectors.toSet());

		// No event is published for an empty input list.
		if(!employeeIds.isEmpty()){
			Map<String,Object> map = new HashMap<>();
			// The payload is a JSON map holding the employee ids under "data" and the entity
			// number, sent to subscribers of EVENT_NUMBER.
			map.put("data",employeeIds);
			map.put("entityNumber", "haos_chargeperson");
			EventServiceHelper.triggerEventSubscribe(EVENT_NUMBER, SerializationUtils.toJsonString(map));
		}
	}
}
