/*
 * Batch parent change of admin orgs: moves the org's structure rows and those below it under the
 * new parent, then refreshes belong company and full names.
 */
package kd.hr.haos.business.domain.org.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.helper.FutureEffectHelper;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 行政组织批量调整上级：在行政组织修改之上，把组织及其下级的组织结构移到新上级下，重算所属公司与全称
 */
public class BatchAdminOrgChangeParentOpService extends BatchAdminOrgUpdateOpService {

    /**
     * 入参组织 key - boid
     */
    protected final Map<Long, DynamicObject> opDataMap;
    /**
     * 变更前组织在其版本日期有效的结构维度上级
     * key - org id
     * value:
     *    key - struct project id
     *    value - parent org id
     */
    protected final Map<Long, Map<Long, Long>> oldOrgId2structId2ParentIdMap;
    /**
     * 调整了上级的组织
     */
    protected final List<DynamicObject> parentChangeOrgList;
    /**
     * 新生成的组织结构，用于刷新组织中冗余的结构字段
     */
    private final List<DynamicObject> changeStructDys;

    /**
     * Uses the admin-org structure project by default.
     */
    public BatchAdminOrgChangeParentOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption) {
        this(data, isSaveInputData, operateOption, AdminOrgConstants.ADMINORG_STRUCT);
    }

    /**
     * Each collection is sized to the number of input orgs. The changed-structure list starts
     * small because its size depends on how many structure rows are rebuilt.
     */
    public BatchAdminOrgChangeParentOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption, Long structProjectId) {
        super(data, null, isSaveInputData, operateOption, structProjectId);
        opDataMap = Maps.newLinkedHashMapWithExpectedSize(data.length);
        oldOrgId2structId2ParentIdMap = Maps.newHashMapWithExpectedSize(data.length);
        parentChangeOrgList = Lists.newArrayListWithExpectedSize(data.length);
        changeStructDys = Lists.newArrayListWithExpectedSize(10);
    }

    @Override
    public void beforeTransDoOp() {
        // The parent step runs first; oldOrgMap, read below, is used only after it.
        super.beforeTransDoOp();
        for (DynamicObject orgDy : getOpData()) {
            // Keyed by boid. Two input orgs with the same boid leave only the later one in the
            // map.
            opDataMap.put(orgDy.getLong("boid"), orgDy);
        }
        // Records the old structure parents per org before any change is saved.
        FutureEffectHelper.assembleOrg2StructId2ParentIdMap(oldOrgMap, oldOrgId2structId2ParentIdMap);
    }

    @Override
    protected void execute() {
        // The update logic runs for every input org first, including orgs whose parent has not
        // changed.
        super.execute();
        for (DynamicObject orgDy : getOpData()) {
            // An org with no stored counterpart in oldOrgMap is skipped.
            DynamicObject dbOrgDy = oldOrgMap.get(orgDy.getLong("boid"));
            // Parents are compared as ids: an unset parentorg reads as 0, so two unset parents
            // count as unchanged.
            long newParentOrgId = PropertyGetUtils.getDyBdPropId(orgDy, "parentorg");
            // 上级未变化的组织由修改逻辑处理
            if (dbOrgDy == null || newParentOrgId == PropertyGetUtils.getDyBdPropId(dbOrgDy, "parentorg")) {
                continue;
            }
            // Collected for the full-name refresh after the transaction.
            parentChangeOrgList.add(orgDy);
            // 组织及其下级的结构记录移到新上级下
            Map<Long, OrgTreeNode> orgTreeNodeMap = OrgStructHelper.buildStructNodeMapByRootId(newParentOrgId, orgDy, structProjectId);
            // Rebuilds structure rows for the org and its subtree under the new parent, using the
            // tree nodes built just above.
            List<DynamicObject> structDys = OrgStructHelper.buildStructDysByStructNode(newParentOrgId, orgDy, orgTreeNodeMap, true);
            if (!structDys.isEmpty()) {
                // Nothing is saved when no rows were built, and changeStructDys then stays empty
                // for this org.
                TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), structDys.toArray(new DynamicObject[0]));
                changeStructDys.addAll(structDys);
            }
            // 所属公司随新上级变化（组织类型变化时已由修改逻辑处理）；待生效版本不下沉，生效未来版时已生效
            boolean orgTypeChange = orgDy.getLong("adminorgtype.adminorgtypestd.id") != dbOrgDy.getLong("adminorgtype.adminorgtypestd.id");
            boolean toBeEffect = HRStringUtils.equals(orgDy.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());
            // Belong company is pushed down only when all three checks pass. Example: a moved org
            // with datastatus TO_BE_EFFECT is skipped here even if its type is unchanged.
            if (!isAddTempTag && !orgTypeChange && !toBeEffect) {
                // The node map's keys are the org and the orgs below it in the rebuilt tree.
                changeChildBelongCompany(orgDy, orgTreeNodeMap.keySet());
            }
        }
    }

    @Override
    public void endDoChangeOp() {
        // Redundant fields are refreshed after the parent's end step, only from the rows saved in
        // execute. If no parent changed, the list passed is empty.
        super.endDoChangeOp();
        // 刷新组织中冗余的结构相关字段, 各排序字段
        resetRedundancyOrgFields(changeStructDys, Lists.newArrayList("sortcode", "structlongnumber", "level"),
            orgFilter -> OrgStructRepository.getInstance().loadCurrentStructDys(structProjectId, orgFilter));
    }

    @Override
    public void afterTransDoOp() {
        // Full names depend on the whole parent chain, so every org below a moved org is queued,
        // not only the moved orgs.
        super.afterTransDoOp();
        // 调整上级后，组织及其下级的全称都会变化
        if (!isAddTempTag && !parentChangeOrgList.isEmpty()) {
            // Descendants are looked up in the admin-org structure project, whichever
            // structProjectId this service was built with.
            Set<Long> allChildOrgIds = OrgStructHelper.getAllChildOrgIds(parentChangeOrgList, AdminOrgConstants.ADMINORG_STRUCT);
            if (!allChildOrgIds.isEmpty()) {
                OrgFullNameHelper.dispatchUpdateOrgFullNameJob(allChildOrgIds);
            }
        }
    }
}
