/*
 * Makes due planned (future) admin-org versions effective. doEffect loads the versions and their
 * change logs, copies the scene and reason from each log onto its version, and splits the versions
 * into an add group and a change group by the log's change type. Before effecting, it appends the
 * cooperation relations and non-default structure parents that are valid on each version's date to
 * that version's entry collections, so the new version carries them forward. Each group is then
 * effected through AdminOrgDetailHelper, errors are gathered per version id, and only failed
 * versions get their change log updated. The two public assemble methods fill maps supplied by the
 * caller, so other code can reuse them.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgCoopRelRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.org.service.AdminOrgChangeLogService;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * @Description 将计划版本进行生效操作
 */
public class FutureEffectHelper {

	/**
	 * @Description 将数据库里面已存在的上下级、协作关系复制到新的版本上，再执行生效
	 * @param toBeEffectIds 计划版本ID集合
	 */
	public static void doEffect(List<Long> toBeEffectIds) {
		// 查询到计划版本的完整信息
		HRBaseServiceHelper queryHelper = new HRBaseServiceHelper("haos_adminorgdetailfuture");
		// The version ids are also the keys of the change-log map loaded next, which is looked up
		// by version id.
		DynamicObject[] toBeEffectVersions = queryHelper.loadDynamicObjectArray(toBeEffectIds.toArray());
		// 查出版本日志
		Map<Long, DynamicObject> changeLogMapByVids = new AdminOrgChangeLogService().loadChangeLogMapByVids(toBeEffectIds);
		List<DynamicObject> toAddEffectList = new ArrayList<>();
		List<DynamicObject> toChangeEffectList = new ArrayList<>();
		Map<Long, DynamicObject> boidToDynMap = new HashMap<>(toBeEffectVersions.length);
		// 一条一条放到变更原因的map中
		for (DynamicObject toEffectVersion : toBeEffectVersions) {
			// version id
			long id = toEffectVersion.getLong("id");
			// A version with no change log gets no scene or reason and joins neither group, so it
			// is never effected here; it is also kept out of boidToDynMap, so no relation or
			// structure rows are added to it.
			DynamicObject changeLog = changeLogMapByVids.get(id);

			if (changeLog != null) {
				// 设置变更场景、变更原因
				toEffectVersion.set("changescene", changeLog.get("changescene"));
				toEffectVersion.set("changereason", changeLog.get("changereason"));

				// 分组生效，根据类型分组
				long changeTypeId = changeLog.getLong("changescene.orgchangetype.id");
				// Only the add change type goes to the add group; every other type, including any
				// unknown one, is handled as a change.
				if (HRObjectUtils.equals(changeTypeId, AdminOrgDetailConstants.ID_CHANGETYPE_ADD)) {// 如果是新增
					toAddEffectList.add(toEffectVersion);
				} else {
					// 否则，放到修改集合
					toChangeEffectList.add(toEffectVersion);
				}
				long boid = toEffectVersion.getLong("boid");
				// Keyed by boid, so if two due versions share a boid the later one in the array
				// replaces the earlier, and only that one receives the copied relation and
				// structure rows.
				boidToDynMap.put(boid, toEffectVersion);
			}
		}

		// 补充上下级、协作关系
		// 增加协作关系
		assembleCoopRelEntryData(boidToDynMap);

		// 补充结构维度相关信息
		assembleStructEntryData(boidToDynMap);

		// 自动生效
		AdminOrgDetailHelper effectHelper = new AdminOrgDetailHelper();
		// 错误信息map
		Map<Long, String> idToMsgMap = Maps.newHashMapWithExpectedSize(toBeEffectVersions.length);
		// The add group is effected before the change group, and both write into the same
		// idToMsgMap, so a version's messages from either run end up under one key.
		if (toAddEffectList.size() > 0) {
			OperationResult effectResult = effectHelper.executeEffectOperate("future_effect_add", toAddEffectList.toArray(new DynamicObject[0]));
			// 处理错误日志
			handleErrorMsg(idToMsgMap, effectResult);
		}
		if (toChangeEffectList.size() > 0) {
			OperationResult effectResult = effectHelper.executeEffectOperate("future_effect_change", toChangeEffectList.toArray(new DynamicObject[0]));
			// 处理错误日志
			handleErrorMsg(idToMsgMap, effectResult);
		}
		// 回写操作执行结果日志
		AdminOrgChangeLogService logService = new AdminOrgChangeLogService();
		// A version counts as failed only if its id received at least one message; versions that
		// succeeded are not written back here.
		DynamicObject[] failedData = Arrays.stream(toBeEffectVersions)
				.filter(dyn -> idToMsgMap.containsKey(dyn.getLong("id")))
				.toArray(DynamicObject[]::new);
		if (failedData.length > 0) {
			// Only failed versions get their logs updated, with the status value "2" and the
			// joined messages keyed by version id.
			logService.updateAdminOrgChangeLog(failedData, "2", idToMsgMap);
		}
	}

	/**
	 * @Description 补充协作关系
	 * @param boidToDynMap
	 */
	private static void assembleCoopRelEntryData(Map<Long, DynamicObject> boidToDynMap) {
		// Only the map of relations valid on the version date is used; the map of relations
		// starting later is passed as a throwaway.
		Map<Long, Map<Long, DynamicObject>> orgId2coolRelTypeId2RelMap = new HashMap<>();
		assembleCoolRelMap(boidToDynMap, new HashMap<>(), orgId2coolRelTypeId2RelMap);

		// 将协作关系拼到版本上面去
		for (Map.Entry<Long, DynamicObject> entry : boidToDynMap.entrySet()) {
			long boid = entry.getKey();
			DynamicObject version = entry.getValue();
			// An org with no relation valid on its version date gets nothing appended.
			Map<Long, DynamicObject> coolRelTypeId2RelMap = orgId2coolRelTypeId2RelMap.get(boid);
			if (coolRelTypeId2RelMap == null) {
				continue;
			}

			DynamicObjectCollection coopRelCol = version.getDynamicObjectCollection("cooprelentryentity");
			for (Map.Entry<Long, DynamicObject> typeToRelEntry : coolRelTypeId2RelMap.entrySet()) {
				long relTypeId = typeToRelEntry.getValue().getLong("coopreltype_id");
				// Relations whose type id is 1010 are not copied onto the version.
				if (relTypeId == AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION) {
					continue;
				}
				// Each copied row takes only the type and the cooperating org team, so the stored
				// relation's start and end dates are not carried over.
				DynamicObject cooprelEntry = coopRelCol.addNew();
				cooprelEntry.set("coopreltype", typeToRelEntry.getValue().get("coopreltype"));
				cooprelEntry.set("cooporgteam", typeToRelEntry.getValue().get("cooporgteam"));
				// Flags the added row as changed in its data-entity state.
				cooprelEntry.getDataEntityState().setPushChanged(true);
			}
			version.set("cooprelentryentity", coopRelCol);
		}
	}

	/**
	 * 1、由行政组织ID对应的开始日期晚于比较日期的数据库记录，转化成map结构，<行政组织ID, 数据库集合>;
	 * 2、由行政组织ID对应的当前有效的协作关系，转化成map结构，<行政组织ID, <协作关系类型ID,数据库DynamicObject>>
	 *
	 * @param boidToOrgMap new adminorg Version Map
	 * @param orgId2DBcoolRelsMap org2DbCoolRelsMap
	 * @param oldOrgId2coolRelTypeId2RelMap oldOrg2CoolRelTypeId2RelMap
	 */
	public static void assembleCoolRelMap(
			Map<Long, DynamicObject> boidToOrgMap,
			Map<Long, List<DynamicObject>> orgId2DBcoolRelsMap,
			Map<Long, Map<Long, DynamicObject>> oldOrgId2coolRelTypeId2RelMap) {
		// 复制协作关系需要根据原始版本所在时间有效期来判断
		DynamicObject[] coopRelDys = OrgCoopRelRepository.getInstance().queryNoTimeCoopRelDys(boidToOrgMap.keySet());
		Date now = HRDateTimeUtils.getNowDate();
		for (DynamicObject coopRelDy : coopRelDys) {
			long orgId = PropertyGetUtils.getDyBdPropId(coopRelDy, "org");
			long relTypeId = PropertyGetUtils.getDyBdPropId(coopRelDy, "coopreltype.id");

			DynamicObject oldAdminorg = boidToOrgMap.get(orgId);
			// The compare date is the version's bsed cut to the day; now is only the fallback for
			// an org that is not among the map keys.
			Date compareDate = now;
			if (oldAdminorg != null) {
				compareDate = HRDateTimeUtils.truncateDate(oldAdminorg.getDate("bsed"));
			}
			Date relStartDate = coopRelDy.getDate("startdate");
			Date relEndDate = coopRelDy.getDate("enddate");
			// 开始日期晚于比较日期的协作关系
			if (HRDateTimeUtils.dayAfter(relStartDate, compareDate)) {
				// A relation that starts on a later day than the compare date is added to the
				// org's list whatever its type. For example, with bsed on day D, a relation
				// starting on D+1 lands here. The list is put back into the map because it may
				// have just been created.
				List<DynamicObject> coopRelTypeIdList = orgId2DBcoolRelsMap.get(orgId);
				if (coopRelTypeIdList == null) {
					coopRelTypeIdList = Lists.newArrayListWithExpectedSize(coopRelDys.length);
				}
				coopRelTypeIdList.add(coopRelDy);
				orgId2DBcoolRelsMap.put(orgId, coopRelTypeIdList);
			}
			// 比较日期当天有效的协作关系
			if (!HRDateTimeUtils.dayAfter(relStartDate, compareDate) && !HRDateTimeUtils.dayBefore(relEndDate, compareDate)) {
				// This branch needs a start on or before the compare date and an end on or after
				// it, so it cannot overlap the branch above. A relation lands in at most one of
				// the two maps. Only one relation per type is kept; if two qualify, the one later
				// in the query result wins.
				Map<Long, DynamicObject> coolRelTypeId2ParentIdMap = oldOrgId2coolRelTypeId2RelMap.get(orgId);
				if (coolRelTypeId2ParentIdMap == null) {
					coolRelTypeId2ParentIdMap = new HashMap<>();
				}
				coolRelTypeId2ParentIdMap.put(relTypeId, coopRelDy);
				oldOrgId2coolRelTypeId2RelMap.put(orgId, coolRelTypeId2ParentIdMap);
			}
		}
	}

	/**
	 * 对于实体字段
	 * 补充结构维度相关信息
	 * @param boidToDynMap 历史 行政组织版本
	 */
	private static void assembleStructEntryData(Map<Long, DynamicObject> boidToDynMap) {
		Map<Long, Map<Long, Long>> orgId2structId2ParentIdMap = new HashMap<>();
		// Fills the map of structure rows that are valid on each version's date.
		assembleOrg2StructId2ParentIdMap(boidToDynMap, orgId2structId2ParentIdMap);

		// 将结构信息拼到版本上面去
		for (Map.Entry<Long, DynamicObject> entry : boidToDynMap.entrySet()) {
			long boid = entry.getKey();
			DynamicObject version = entry.getValue();
			Map<Long, Long> structId2ParentIdMap = orgId2structId2ParentIdMap.get(boid);
			if (structId2ParentIdMap == null) {
				continue;
			}

			DynamicObjectCollection structCol = version.getDynamicObjectCollection("struct_project_entry");
			for (Map.Entry<Long, Long> structToParentEntry : structId2ParentIdMap.entrySet()) {
				long structProjectId = structToParentEntry.getKey();
				// The default admin-org structure is skipped, so only other structure dimensions
				// are appended, as rows holding the structure and the parent org.
				if (structProjectId == AdminOrgConstants.ADMINORG_STRUCT) {// 跳过默认结构维度
					continue;
				}
				DynamicObject structEntry = structCol.addNew();
				structEntry.set("struct_project", structProjectId);
				structEntry.set("struct_parent_org", structToParentEntry.getValue());
				structEntry.getDataEntityState().setPushChanged(true);
			}
			version.set("struct_project_entry", structCol);
		}
	}

	/**
	 * @Description 查询已经生效的维度
	 *  1、由行政组织ID对应的有效结构维度，转化成map结构，<行政组织ID, <结构ID,上级行政组织ID>>
	 * @param boidToOrgMap 新的行政组织集合Version Map
	 * @param orgId2structId2ParentIdMap
	 */
	public static void assembleOrg2StructId2ParentIdMap(Map<Long, DynamicObject> boidToOrgMap, Map<Long, Map<Long, Long>> orgId2structId2ParentIdMap) {
		List<Long> selectProperties = new ArrayList<>();
		QFilter filterAdminorg = new QFilter("adminorg", "in", boidToOrgMap.keySet());
		// Loads all structure rows of the orgs regardless of date; filtering happens in the loop.
		DynamicObject[] allStructDys = OrgStructRepository.getInstance().queryNoTimeStructDys(selectProperties, filterAdminorg);
		Date now = HRDateTimeUtils.getNowDate();
		for (DynamicObject structDy : allStructDys) {
			long orgId = PropertyGetUtils.getDyBdPropId(structDy, "adminorg.id");
			// 启用日期/结束日期
			DynamicObject oldAdminorg = boidToOrgMap.get(orgId);
			Date compareDate = now;
			if (oldAdminorg != null) {
				// Like the cooperation relations, structure rows are compared against the
				// version's bsed field.
				compareDate = HRDateTimeUtils.truncateDate(oldAdminorg.getDate("bsed"));
			}
			Date structStartDate = structDy.getDate("startdate");
			Date structEndDate = structDy.getDate("enddate");

			// Rows that start after the compare date or end before it are dropped, leaving only
			// rows valid on that day. If an org has two valid rows for one structure, the later
			// one in the result sets the parent.
			if (HRDateTimeUtils.dayAfter(structStartDate, compareDate) || HRDateTimeUtils.dayBefore(structEndDate, compareDate)) {
				continue;
			}
			Map<Long, Long> structId2ParentIdMap = orgId2structId2ParentIdMap.get(orgId);
			if (structId2ParentIdMap == null) {
				structId2ParentIdMap = new HashMap<>();
			}
			structId2ParentIdMap.put(PropertyGetUtils.getDyBdPropId(structDy, "structproject.id"),
					PropertyGetUtils.getDyBdPropId(structDy, "parentorg.id"));
			orgId2structId2ParentIdMap.put(orgId, structId2ParentIdMap);
		}
	}


	/**
	 * 处理错误日志
	 *
	 * @param idToMsgMap
	 * @param effectResult
	 */
	private static void handleErrorMsg(Map<Long, String> idToMsgMap, OperationResult effectResult) {
		// A null result or a successful one adds nothing to the map.
		if (effectResult == null) {
			return;
		}
		if (effectResult.isSuccess()) {
			return;
		}
		for (ValidateResult validateResult : effectResult.getValidateResult().getValidateErrors()) {
			for (OperateErrorInfo errorInfo : validateResult.getAllErrorInfo()) {
				long pkId = parsePkValueToLong(errorInfo.getPkValue());
				// Several errors for one record are joined with single spaces. For example,
				// messages A and then B for primary key 5 give "A B" under key 5.
				String msg = idToMsgMap.get(pkId);
				if (msg == null) {
					msg = errorInfo.getMessage();
				} else {
					msg += (" " + errorInfo.getMessage());
				}
				idToMsgMap.put(pkId, msg);
			}
		}
	}

	/**
	 * Long and Integer primary-key values are widened to long; any other type, including null or a
	 * String, maps to 0, so all such errors collect under key 0.
	 */
	private static long parsePkValueToLong(Object pkValue) {
		if (pkValue instanceof Long) {
			return (long) pkValue;
		} else if (pkValue instanceof Integer) {
			return Long.parseLong(pkValue.toString());
		}
		return 0;
	}

}
