/*
 * Defines how charge-person records are added, ended, modified, voided and deleted, and how those
 * changes are written to a change log. In the implementation, each change sets a status on the
 * records, saves them and publishes a sync event. The single-record writeChargeLog overload needs
 * the ModifyResult returned by a modify call, so a modify must come before it.
 */
package kd.hr.haos.business.domain.chargeperson;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.application.service.impl.ChargePersonParam;
import kd.hr.haos.common.constants.ChangeSourceEnum;
import kd.hr.haos.common.model.charge.ModifyResult;

/**
 * @Description 负责人接口服务
 */
public interface IChargeService {

	/**
	 * 新增负责人
	 *
	 * @param chargePersons
	 */
	Object[] addChargePerson(List<DynamicObject> chargePersons);

	/**
	 * 移除负责人
	 */
	Object[] removeChargePerson(List<DynamicObject> chargePersonList);

	/**
	 * 修改负责人
	 *
	 * @param chargePerson
	 */
	ModifyResult modifyChargePerson(DynamicObject chargePerson);

	/**
	 * 作废负责人
	 *
	 * @param chargePersonList
	 */
	void discardChargePerson(List<DynamicObject> chargePersonList);

	/**
	 * In ChargeServiceImpl this marks the records with status "-2" and saves them, just as
	 * discardChargePerson does, rather than physically removing rows.
	 */
	void deleteChargePerson(List<DynamicObject> chargePersonList);

	/**
	 * Runs the same backup-and-update as modifyChargePerson but skips the field comparison, so it
	 * never returns null for an unchanged record.
	 */
	ModifyResult modifyChargePersonWithoutCheck(DynamicObject chargePerson);

	void writeChargeLog(ChargePersonParam chargePersonParam, String operateType);

	/**
	 * Writes one log whose entries list the fields that differ between the old and new records
	 * held in modifyResult.
	 */
	void writeChargeLog(DynamicObject chargePerson, String operateType, ChangeSourceEnum changeSourceEnum, ModifyResult modifyResult);
	/**
	 * 设置岗位负责人标志
	 *
	 * @param chargePersonParam 负责人参数
	 * @param operateType       操作类型
	 */
	void setPositionCharge(ChargePersonParam chargePersonParam, String operateType);
}
