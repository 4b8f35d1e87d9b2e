/*
 * Turns HR administrative org records into OrgParam objects for syncing with the platform org
 * model under the "01" duty view. New, update and disable requests are built from the same field
 * mapping. Existing platform orgs are found through getBaseOrgIdMaps, which filters by view number
 * and, for some types, by freeze state. New orgs are emitted in ascending structure level and get
 * an org pattern looked up through their admin org type. Subclasses inherit these steps and may
 * override the protected query helpers.
 */
package kd.hr.haos.business.infrastructure.client.platformorg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgTypeRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.BaseOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.util.OrgUnitUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础平台-组织同步服务抽象
 */
public abstract class AbsOrgUnitSyncService implements IOrgUnitSyncService{

    private static final Log logger = LogFactory.getLog(AbsOrgUnitSyncService.class);

    /**
     * ENABLE_NEW matches neither branch in getBaseOrgIdMaps, so new-org checks apply no freeze
     * filter.
     */
    private static final String ENABLE_NEW = "enable_new";
    /**
     * Number of the platform view that every lookup and every multi-view entry here refers to.
     */
    private static final String ORG_DUTY = "01";
    private static final String ENABLE_UPDATE = "enable_update";

    @Override
    public List<OrgParam> assembleOrgParamNew(List<DynamicObject> orgDyList) {

        // 记录当前新增的adminOrgId
        List<Long> orgIdList = orgDyList.stream().map(dynamicObject -> dynamicObject.getLong("boid"))
            .collect(Collectors.toList());
        // Ids already present in the platform "01" view, frozen or not; such orgs are skipped
        // rather than added again.
        Map<Long, Long> orgIds = getBaseOrgIdMaps(orgIdList, ENABLE_NEW);

        // adminOrgId,adminOrgEntity
        Map<Long, DynamicObject> orgDyMap = orgDyList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
        // 查询全部层级信息
        DynamicObject[] levelArray = getLevelArray(orgIdList);
        List<OrgParam> paramList = new ArrayList<>(orgDyList.size());
        // Built before the loop; an org whose admin org type has no orgpattern maps to null,
        // which setOrgPatternId skips.
        Map<Long, Long> orgPatternMap = getOrgPatternMap(orgDyList);

        List<Long> rootOrgIds = OrgUnitUtils.getRootOrgIds();
        // 组装新增入参
        for (DynamicObject level : levelArray) {
            Long id = level.getLong("adminorg.id");
            DynamicObject dy = orgDyMap.get(id);
            if (dy == null) {
                logger.error("not find admin_struct, adminorgid" + id);
                continue;
            }
            // An org is added only when it is absent from the platform and is not one of the root
            // org ids.
            if (orgIds.get(id) == null && (rootOrgIds.isEmpty() || !rootOrgIds.contains(id))) {
                OrgParam orgParam = assembleOrgAddParamByAdminOrg(dy);
                setOrgPatternId(orgParam, orgPatternMap);
                paramList.add(orgParam);
            }
        }
        return paramList;
    }

    @Override
    public OrgParam assembleOrgParamUpdate(DynamicObject adminOrgDynObj) {

        // A missing parent, as for a root org, is sent as parent id 0.
        DynamicObject parentOrgDynObj = (DynamicObject)adminOrgDynObj.get("parentorg");
        long parentId = parentOrgDynObj == null ? 0L : parentOrgDynObj.getLong("id");

        OrgParam orgParam = new OrgParam();
        // Unlike the add variant, the update sets the platform id to the boid so an existing org
        // is targeted.
        long id = adminOrgDynObj.getLong("boid");
        orgParam.setId(id);

        Map<String, Object> propertyMap = new HashMap<>(4);
        propertyMap.put("name", adminOrgDynObj.get("name"));
        propertyMap.put("fcomment", adminOrgDynObj.get("description"));
        orgParam.setPropertyMap(propertyMap);

        orgParam.setCustomOrgId(id);
        orgParam.setName(adminOrgDynObj.getString("name"));
        orgParam.setNumber(adminOrgDynObj.getString("number"));
        orgParam.setParentId(parentId);
        orgParam.setDuty(ORG_DUTY);
        orgParam.setYzjSync(true);
        orgParam.setDescription(adminOrgDynObj.getString("description"));

        // Only the "01" view is sent; the org's index becomes its sortnumber there.
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        OrgDutyView dutyView = new OrgDutyView();
        dutyView.setParentId(parentId);
        // 设置排序码字段
        Map<String, Object> dutyPropertyMap = new HashMap<>(4);
        dutyPropertyMap.put("sortnumber", adminOrgDynObj.get("index"));
        dutyView.setPropertyMap(dutyPropertyMap);

        multiViewMap.put("01", dutyView);
        orgParam.setMultiViewMap(multiViewMap);

        return orgParam;
    }

    @Override
    public List<OrgParam> assembleOrgParamDisable(List<DynamicObject> orgDyList) {
        // 记录要禁用的组织对应的adminOrgId
        List<Long> syncOrgIdList = new ArrayList<>(orgDyList.size());
        orgDyList.forEach(dynamicObject -> syncOrgIdList.add(dynamicObject.getLong("boid")));

        // Here the lookup returns only orgs already frozen in the platform, and those are skipped
        // below.
        Map<Long, Long> orgIds = getBaseOrgIdMaps(syncOrgIdList, "disable");

        List<OrgParam> paramList = new ArrayList<>(4);
        // 组装禁用参数，已冻结的组织和行政组织根组织跳过
        for (DynamicObject adminOrgDynObj : orgDyList) {
            long id = adminOrgDynObj.getLong("boid");
            if (orgIds.get(id) != null) {
                continue;
            }
            if (logger.isInfoEnabled()) {
                logger.info("ID" + id);
            }
            // The admin root org is never put into a disable request.
            if (id == OrgServiceUtil.getAdminRootOrgId()) {
                continue;
            }

            // A disable entry carries the same fields as an update.
            OrgParam orgParam = assembleOrgParamUpdate(adminOrgDynObj);
            paramList.add(orgParam);
        }

        return paramList;
    }

    protected DynamicObject[] getLevelArray(List<Long> orgIdList){
        // Reads current structure rows of the given orgs sorted by level, so callers get ancestors
        // before descendants.
        QFilter filter = new QFilter("adminorg", "in", orgIdList);
        return OrgStructRepository.getInstance().queryOriginalCurrentStructDys(
                AdminOrgConstants.ADMINORG_STRUCT, filter, "level asc");
    }

    protected OrgParam assembleOrgAddParamByAdminOrg(DynamicObject adminOrgDynObj) {
        // 根组织没有父组织
        DynamicObject parentOrgDynObj = (DynamicObject)adminOrgDynObj.get("parentorg");
        long parentId = parentOrgDynObj == null ? 0L : parentOrgDynObj.getLong("id");

        OrgParam orgParam = new OrgParam();
        long id = adminOrgDynObj.getLong("boid");

        Map<String, Object> propertyMap = new HashMap<>(4);
        propertyMap.put("name", adminOrgDynObj.get("name"));
        propertyMap.put("fcomment", adminOrgDynObj.get("description"));
        orgParam.setPropertyMap(propertyMap);

        orgParam.setCustomOrgId(id);
        orgParam.setName(adminOrgDynObj.getString("name"));
        orgParam.setNumber(adminOrgDynObj.getString("number"));
        orgParam.setParentId(parentId);
        orgParam.setDuty(ORG_DUTY);
        orgParam.setYzjSync(true);
        orgParam.setDescription(adminOrgDynObj.getString("description"));

        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        OrgDutyView dutyView = new OrgDutyView();
        dutyView.setParentId(parentId);
        // 设置排序码字段
        Map<String, Object> dutyPropertyMap = new HashMap<>(4);
        dutyPropertyMap.put("sortnumber", adminOrgDynObj.get("index"));
        dutyView.setPropertyMap(dutyPropertyMap);

        multiViewMap.put("01", dutyView);
        orgParam.setMultiViewMap(multiViewMap);

        return orgParam;
    }

    // 根据人力云行政组织id查询对应的基础组织id
    protected Map<Long, Long> getBaseOrgIdMaps(List<Long> adminOrgIds, String type) {
        // Used as a set: key and value are both the platform org id, and callers only test for
        // null.
        Map<Long, Long> orgIds = new HashMap<>();

        QFilter viewFilters = new QFilter("view.number", "=", ORG_DUTY);
        QFilter idFilters = new QFilter("org.id", "in", adminOrgIds);
        QFilter[] filters;
        // "enable_update" keeps only unfrozen rows, "disable" only frozen rows; any other type
        // ignores the freeze state.
        if (HRStringUtils.equals(type, ENABLE_UPDATE)) {
            QFilter freezsFilters = new QFilter("isfreeze", "=", Boolean.FALSE);
            filters = new QFilter[]{idFilters, viewFilters, freezsFilters};
        } else if (HRStringUtils.equals(type, "disable")) {
            QFilter freezsFilters = new QFilter("isfreeze", "=", Boolean.TRUE);
            filters = new QFilter[]{idFilters, viewFilters, freezsFilters};
        } else {
            filters = new QFilter[]{idFilters, viewFilters};
        }
        DynamicObjectCollection allBaseOrgColl = BaseOrgRepository.getInstance().getBaseOrgStructColl(filters);
        if (allBaseOrgColl != null && allBaseOrgColl.size() > 0) {
            for (DynamicObject baseOrg : allBaseOrgColl) {
                Long id = baseOrg.getLong("org.id");
                orgIds.put(id, id);
            }
        }
        return orgIds;
    }

    protected Map<Long, Long> getOrgPatternMap(List<DynamicObject> dyList) {
        Set<Long> orgTypeIdSet = dyList.stream().map(dy -> dy.getLong(
                "adminorgtype.id")).collect(Collectors.toSet());
        DynamicObjectCollection orgTypeCol = AdminOrgTypeRepository.getInstance().queryColByIds("id,orgpattern", orgTypeIdSet);
        Map<Long, Long> typeMap = orgTypeCol.stream().collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("orgpattern")));
        // Maps boid -> org pattern through the org's type; e.g. an org with type 7 whose pattern
        // is 3 yields boid -> 3.
        Map<Long, Long> orgPatternMap = new HashMap<>(dyList.size());
        dyList.forEach(dy -> orgPatternMap.put(dy.getLong("boid"), typeMap.get(dy.getLong("adminorgtype.id"))));
        return orgPatternMap;
    }

    /**
     * 设置组织模式id值
     *
     * @param orgParam      同步参数
     * @param orgPatternMap 组织与组织模式映射
     */
    protected void setOrgPatternId(OrgParam orgParam, Map<Long, Long> orgPatternMap) {
        Long orgPatternId = orgPatternMap.get(orgParam.getCustomOrgId());
        // A null or zero pattern leaves the OrgParam's pattern unset instead of sending 0.
        if (orgPatternId != null && orgPatternId != 0L) {
            orgParam.setOrgPatternId(orgPatternId);
        }
    }

}
