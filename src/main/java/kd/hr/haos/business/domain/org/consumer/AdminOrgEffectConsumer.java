/*
 * Consumes an admin-org effect event whose source is a JSON array, reads the version pairs listed
 * under the first element's data key, and routes each pair by the org change type of its change
 * scene. Add and init pairs go to syncAddOrg; parent, info and revision pairs go to syncUpdateOrg;
 * disable and enable pairs go to syncDisableOrg and syncEnableOrg, in that order. Each sync loads
 * the org versions through OrgRepository, passes them to OrgUnitHelper for the unit side, and then
 * passes them to OrgStrategyHelper or OrgStrategyService for the authorization strategies. An
 * added org that is already an administrative unit is moved into the update path first.
 */
package kd.hr.haos.business.domain.org.consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStrategyService;
import kd.hr.haos.business.domain.adminorg.service.impl.UnitAdminOrgRepository;
import kd.hr.haos.business.domain.org.helper.OrgStrategyHelper;
import kd.hr.haos.business.domain.org.helper.OrgUnitHelper;
import kd.hr.haos.business.util.BaseDataUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 行政组织生效事件消费：按变更类型同步组织及授权方案
 *
 */
public class AdminOrgEffectConsumer implements IEventServicePlugin {

	private static final Log LOG = LogFactory.getLog(AdminOrgEffectConsumer.class);

	/**
	 * Always returns null. Any exception is logged and swallowed, including one from a malformed
	 * or empty payload failing in parsing, so a failure in a later sync step is never rethrown
	 * after earlier steps have already run.
	 */
	@Override
	public Object handleEvent(KDBizEvent evt) {
		try {
			String dataStr = evt.getSource();
			long startTime = System.currentTimeMillis();
			LOG.info("{}_start {}", AdminOrgEffectConsumer.class.getSimpleName(), dataStr);

			// Only the first element of the array is read; any further elements are ignored.
			JSONObject map = JSONArray.parseArray(dataStr).getJSONObject(0);
			if (map == null) {
				LOG.info("{}_map is empty", AdminOrgEffectConsumer.class.getSimpleName());
				return null;
			}
			JSONArray dataArray = map.getJSONArray("data");
			if (CollectionUtils.isEmpty(dataArray)) {
				LOG.info("{}_data is empty", AdminOrgEffectConsumer.class.getSimpleName());
				return null;
			}

			// Change scenes are loaded once per event. An entry whose scene id is not in this map
			// is skipped silently.
			Map<Long, DynamicObject> changeSceneMap = BaseDataUtils.getBaseDataMap("haos_changescene");

			// Keyed by org change type id; each value maps an after-version id to its
			// before-version id. A repeated after-version under one type keeps the last
			// before-version seen.
			Map<Long, Map<Long, Long>> groupByChangeTypeOrgIds = Maps.newHashMapWithExpectedSize(4);
			for (int i = 0; i < dataArray.size(); i++) {
				JSONObject data = dataArray.getJSONObject(i);
				Long afterVersionId = data.getLong("afterversion");
				Long beforeVersionId = data.getLong("beforeversion");
				Long changeSceneId = data.getLong("changescene");
				DynamicObject changeSceneDy = changeSceneMap.get(changeSceneId);
				if(changeSceneDy != null){
					long changeTypeId = changeSceneDy.getLong("orgchangetype.id");
					Map<Long, Long> orgVersionIds = groupByChangeTypeOrgIds.get(changeTypeId);
					if (orgVersionIds == null) {
						orgVersionIds = Maps.newHashMapWithExpectedSize(dataArray.size());
					}
					orgVersionIds.put(afterVersionId, beforeVersionId);
					groupByChangeTypeOrgIds.put(changeTypeId, orgVersionIds);
				}
			}

			// 新增或初始化的行政组织
			Map<Long, Long> addOrgIdMap = Maps.newHashMapWithExpectedSize(dataArray.size());
			addOrgIdMap.putAll(groupByChangeTypeOrgIds.getOrDefault(AdminOrgDetailConstants.ID_CHANGETYPE_ADD,
					Maps.newHashMapWithExpectedSize(0)));
			// Init is merged after add, so an after-version present under both types keeps the
			// init pair.
			addOrgIdMap.putAll(groupByChangeTypeOrgIds.getOrDefault(AdminOrgDetailConstants.ID_CHANGETYPE_INIT,
					Maps.newHashMapWithExpectedSize(0)));
			// 上级变更、信息变更、修订的行政组织
			Map<Long, Long> updateOrgIdMap = Maps.newHashMapWithExpectedSize(dataArray.size());
			// On key clashes a later putAll wins, so revision wins over info, which wins over
			// parent.
			updateOrgIdMap.putAll(groupByChangeTypeOrgIds.getOrDefault(AdminOrgDetailConstants.ID_CHANGETYPE_PARENT,
					Maps.newHashMapWithExpectedSize(0)));
			updateOrgIdMap.putAll(groupByChangeTypeOrgIds.getOrDefault(AdminOrgDetailConstants.ID_CHANGETYPE_INFO,
					Maps.newHashMapWithExpectedSize(0)));
			updateOrgIdMap.putAll(groupByChangeTypeOrgIds.getOrDefault(AdminOrgDetailConstants.ID_CHANGETYPE_REVISEON,
					Maps.newHashMapWithExpectedSize(0)));

			if( !addOrgIdMap.isEmpty() ){
				DynamicObject[] addOrgDys = OrgRepository.getInstance().loadByPks(addOrgIdMap.keySet());
				// Add keys are version ids. This map goes from boid to version id so that unit
				// records, whose id is the boid, can be matched back to a version.
				Map<Long, Long> boIdToVIdMap = Arrays.stream(addOrgDys).collect(Collectors.toMap(
						dy -> dy.getLong("boid"),
						dy -> dy.getLong("id")
				));
				// 已是行政组织的组织单元转入更新逻辑
				DynamicObject[] unitOrgDys = UnitAdminOrgRepository.getInstance().loadByFilter(new QFilter("id", "in", boIdToVIdMap.keySet())
						.and(new QFilter("fisadministrative", "=", true)));
				// A version whose boid is already an administrative unit is mapped to itself
				// (before == after). syncUpdateOrg reads that as a fresh strategy to add while
				// still syncing the org as an update. The version is also dropped from the add set
				// so that syncAddOrg never receives it.
				for( DynamicObject unitOrgDy : unitOrgDys ){
					long unitOrgId = unitOrgDy.getLong("id");
					Long vId = boIdToVIdMap.get(unitOrgId);
					if( vId != null ){
						updateOrgIdMap.put(vId, vId);
						addOrgIdMap.remove(vId);
					}
				}
				syncAddOrg(addOrgIdMap.keySet());
			}

			if( !updateOrgIdMap.isEmpty() ){
				syncUpdateOrg(updateOrgIdMap);
			}

			// 禁用行政组织
			Map<Long, Long> disableOrgIdMap = groupByChangeTypeOrgIds.get(AdminOrgDetailConstants.ID_CHANGETYPE_DISABLE);
			// Disable and enable use only the after-version ids; their before-versions are
			// ignored.
			if( disableOrgIdMap != null ){
				syncDisableOrg(disableOrgIdMap.keySet());
			}
			// 启用行政组织
			Map<Long, Long> enableOrgIdMap = groupByChangeTypeOrgIds.get(AdminOrgDetailConstants.ID_CHANGETYPE_ENABLE);
			if( enableOrgIdMap != null ){
				syncEnableOrg(enableOrgIdMap.keySet());
			}

			LOG.info("{}_end_cost_time {}", AdminOrgEffectConsumer.class.getSimpleName(), System.currentTimeMillis() - startTime);
		} catch (Exception e) {
			LOG.error(AdminOrgEffectConsumer.class.getSimpleName() + "_handleEvent_error", e);
		}
		return null;
	}

	public void syncAddOrg(Collection<Long> addOrgList){
		if( addOrgList == null || addOrgList.isEmpty() ){
			return;
		}
		DynamicObject[] orgDys = OrgRepository.getInstance().loadByPks(addOrgList);
		OrgUnitHelper.syncOrgAdd(orgDys);
		OrgStrategyHelper.addStrategy4BatchModify(orgDys);
	}

	/**
	 * Splits the pairs three ways: a null before-version contributes only the after id; a before
	 * equal to the after marks the after id for a new strategy; any other before id is loaded as
	 * the old state. E.g. {101→100, 205→205, 300→null} gives afterIds [101,205,300], beforeIds
	 * [100], addIds {205}.
	 */
	public void syncUpdateOrg(Map<Long, Long> updateOrgIdMap){
		if( updateOrgIdMap == null || updateOrgIdMap.isEmpty() ){
			return;
		}
		OrgRepository orgRepository = OrgRepository.getInstance();

		List<Long> beforeIds = Lists.newArrayListWithExpectedSize(updateOrgIdMap.size());
		List<Long> afterIds = Lists.newArrayListWithExpectedSize(updateOrgIdMap.size());
		Set<Long> addIds = Sets.newHashSetWithExpectedSize(updateOrgIdMap.size());
		for( Map.Entry<Long, Long> idEntry : updateOrgIdMap.entrySet() ){
			Long beforeId = idEntry.getValue();
			Long afterId = idEntry.getKey();
			if( beforeId != null ){
				if( beforeId.equals(afterId) ){
					addIds.add(afterId);
				} else {
					beforeIds.add(beforeId);
				}
			}
			if( afterId != null ){
				afterIds.add(afterId);
			}
		}
		// Only after-versions whose bsed..bsled range contains now are kept. Future or expired
		// versions are dropped from every call below, including versions listed in addIds.
		Date nowDate = HRDateTimeUtils.getNowDate();
		// 变更之后的生效组织
		DynamicObject[] afterOrgDys = Arrays.stream(orgRepository.loadByPks(afterIds))
				.filter(dy -> dy.getDate("bsed").compareTo(nowDate) <= 0 && dy.getDate("bsled").compareTo(nowDate) >= 0)
				.toArray(DynamicObject[]::new);

		// 变更之前的组织，同一组织有多个版本时只保留生效日期最大的
		DynamicObject[] beforeOrgDys = orgRepository.loadByPks(beforeIds);
		// Keyed by boid so that changeStrategy4BatchModify can find the old state of each
		// after-version's org. On a boid clash the version with the later bsed is kept, and on a
		// tie the first one seen is kept.
		Map<Long, DynamicObject> beforeOrgMap = Arrays.stream(beforeOrgDys).collect(Collectors.toMap(
				dy -> dy.getLong("boid"),
				dy -> dy,
				(e1, e2) -> e1.getDate("bsed").compareTo(e2.getDate("bsed")) >= 0 ? e1 : e2
		));

		// Org units are synced before strategies, and the same filtered array feeds all three
		// calls.
		OrgUnitHelper.syncOrgUpdate(afterOrgDys);

		OrgStrategyHelper.addStrategy4BatchModify(
				Arrays.stream(afterOrgDys)
						.filter(dy -> addIds.contains(dy.getLong("id"))).toArray(DynamicObject[]::new)
		);
		// Every effective after-version reaches this call, including those that were just given a
		// new strategy.
		OrgStrategyHelper.changeStrategy4BatchModify(afterOrgDys, beforeOrgMap);
	}

	public void syncDisableOrg(Collection<Long> disableOrgList){
		if( disableOrgList == null || disableOrgList.isEmpty() ){
			return;
		}
		// The ids are version ids. The same date filter is applied twice, so the unit disable and
		// the strategy disable receive the same orgs. Orgs the filter rejects are skipped by both
		// calls.
		DynamicObject[] orgDys = OrgRepository.getInstance().loadByPks(disableOrgList);
		// 只处理生效日期不晚于当前日期的组织
		Date now = HRDateTimeUtils.getNowDate();
		OrgUnitHelper.syncOrgDisable(
				Arrays.stream(orgDys)
						.filter(dyn -> !HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), now))
						.toArray(DynamicObject[]::new)
		);
		// 禁用同步禁用授权方案
		List<Long> adminOrgIdList = Arrays.stream(orgDys)
				.filter(dyn -> !HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), now))
				.map(adminOrg -> adminOrg.getLong("id"))
				.collect(Collectors.toList());
		// Strategies are disabled by version id, not by boid.
		OrgStrategyService.getInstance().disableOrgStrategy(adminOrgIdList);
	}

	public void syncEnableOrg(Collection<Long> enableOrgList){
		if( enableOrgList == null || enableOrgList.isEmpty() ){
			return;
		}
		// Mirrors syncDisableOrg step for step, using the enable calls instead.
		DynamicObject[] orgDys = OrgRepository.getInstance().loadByPks(enableOrgList);
		// 只处理生效日期不晚于当前日期的组织
		Date now = HRDateTimeUtils.getNowDate();
		OrgUnitHelper.syncOrgEnable(
				Arrays.stream(orgDys)
						.filter(dyn -> !HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), now))
						.toArray(DynamicObject[]::new)
		);
		// 启用同步启用授权方案
		List<Long> adminOrgIdList = Arrays.stream(orgDys)
				.filter(dyn -> !HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), now))
				.map(adminOrg -> adminOrg.getLong("id"))
				.collect(Collectors.toList());
		OrgStrategyService.getInstance().enableOrgStrategy(adminOrgIdList);
	}

}
