/*
 * Updates organizations in batch and keeps their structure rows in step with changes to sort
 * order. beforeTransDoOp loads the stored current version of each input org into oldOrgMap, keyed
 * by boid, and execute compares each input record against that version. When the parent is
 * unchanged but the index changed, the structure rows under that parent are rebuilt and saved
 * org by org. When the parent and the index are both unchanged and the record is not awaiting
 * effect, it is queued so that its history fields can be cleared. endDoChangeOp then refreshes the
 * redundant fields from the saved rows and clears the queued history fields.
 */
package kd.hr.haos.business.domain.org.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.abs.AbsBatchOrgOriBaseOpService;
import kd.hr.haos.business.domain.org.async.AsyncEffectingMultiCaster;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.haos.business.domain.org.setter.OrgUpdateSetter;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

public class BatchOrgUpdateOpService extends AbsBatchOrgOriBaseOpService {

    /**
     * 运行时成员
     */
    protected final Map<Long, DynamicObject> oldOrgMap;
    /**
     * Structure rows saved in execute for sort-order changes, read in endDoChangeOp to refresh the
     * redundant fields.
     */
    private final List<DynamicObject> updateStructDys;
    /**
     * Records whose parent and index are unchanged and which are not awaiting effect, collected in
     * execute and cleaned in endDoChangeOp.
     */
    private final List<DynamicObject> cleanFieldOrgDys;

    protected BatchOrgUpdateOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster,
                                      boolean isSaveInputData, OperateOption operateOption, Long structProjectId) {
        super(data, asyncCaster, isSaveInputData, operateOption, structProjectId);
        this.updateStructDys = Lists.newArrayListWithExpectedSize(10);
        // A linked map keeps the load order of the stored versions.
        this.oldOrgMap = Maps.newLinkedHashMapWithExpectedSize(data.length);
        this.cleanFieldOrgDys = Lists.newArrayListWithExpectedSize(10);
    }

    @Override
    public void beforeTransDoOp() {
        super.beforeTransDoOp();
        DynamicObject[] opData = getOpData();
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(opData.length);
        for (DynamicObject orgDy : opData) {
            orgIds.add(orgDy.getLong("boid"));
        }
        // 查询旧组织基础数据
        DynamicObject[] oldOrgDys = OrgRepository.getInstance().loadCurrentVersionTrueOrgDys(orgIds);
        for (DynamicObject oldOrgDy : oldOrgDys) {
            oldOrgMap.put(oldOrgDy.getLong("boid"), oldOrgDy);
        }
    }

    @Override
    protected void execute() {
        DynamicObject[] opData = getOpData();
        Map<Long, DynamicObject> indexChangeOrgMap = Maps.newLinkedHashMapWithExpectedSize(opData.length);
        for (DynamicObject orgDy : opData) {
            long orgId = orgDy.getLong("boid");
            DynamicObject dbOrgDy = oldOrgMap.get(orgId);
            // Records with no stored version produce neither structure rows nor cleanup entries.
            if (dbOrgDy != null) {
                // 判断排序是否发生变更
                int newIndex = orgDy.getInt("index");
                int oldIndex = dbOrgDy.getInt("index");
                Long newParentOrgId = PropertyGetUtils.getDyBdPropId(orgDy, "parentorg");
                Long oldParentOrgId = PropertyGetUtils.getDyBdPropId(dbOrgDy, "parentorg");
                // The index is compared only under the same parent; for example, parent 5 on both
                // sides with index 3 against a stored 1 counts as a sort change, while a changed
                // parent matches neither branch.
                if (newParentOrgId.equals(oldParentOrgId) && newIndex != oldIndex) {
                    indexChangeOrgMap.put(orgId, orgDy);
                } else if (newParentOrgId.equals(oldParentOrgId) && !HRStringUtils.equals(orgDy.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())) {
                    // 父级与排序未变且非待生效数据，记录需清理多版本字段的组织
                    cleanFieldOrgDys.add(orgDy);
                }
            }
        }

        // 排序发生变化，需要更新组织架构
        if (!indexChangeOrgMap.isEmpty()) {
            dbQueryRecorder.mark("indexChangeOrgMap");

            List<DynamicObject> structList = Lists.newArrayListWithExpectedSize(10);
            for (Map.Entry<Long, DynamicObject> orgEntry : indexChangeOrgMap.entrySet()) {
                DynamicObject orgDy = orgEntry.getValue();
                // 更新时间轴组织架构
                Map<Long, OrgTreeNode> orgTreeNodeMap = OrgStructHelper.buildStructNodeMapByRootId(orgDy.getLong("parentorg.id"), orgDy, this.structProjectId);
                List<DynamicObject> structDys = OrgStructHelper.buildStructDysByStructNode(orgDy.getLong("parentorg.id"), orgDy, orgTreeNodeMap, false);
                if (!structDys.isEmpty()) {
                    // Rows are saved once per reordered org so that the next rebuild reads them.
                    TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), structDys.toArray(new DynamicObject[]{}));
                    structList.addAll(structDys);
                }
            }

            // 保存, 用于最后刷新组织中冗余的结构相关字段
            this.updateStructDys.addAll(structList);

            dbQueryRecorder.diff("indexChangeOrgMap");
        }
    }

    @Override
    public void endDoChangeOp() {
        // The base step runs first, and the field refresh and cleanup follow it.
        super.endDoChangeOp();
        // 刷新组织中冗余的结构相关字段, 各排序字段
        resetRedundancyOrgFields(updateStructDys, Lists.newArrayList("sortcode", "structlongnumber", "level"),
            orgFilter -> OrgStructRepository.getInstance().loadCurrentStructDys(this.structProjectId, orgFilter));
        // 清理组织多版本中的结构相关字段
        cleanOrgHisFields(cleanFieldOrgDys, Lists.newArrayList("sortcode", "structlongnumber", "level"));
    }

    @Override
    protected OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        return new OrgUpdateSetter(data, operateOption);
    }

    /**
     * 清除组织多版本字段内容
     */
    protected void cleanOrgHisFields(List<DynamicObject> orgDys, List<String> fields) {
        dbQueryRecorder.mark("cleanOrgHisFields");
        // isAddTempTag is passed so that the helper can treat temporary additions differently.
        OrgHelper.cleanOrgHisFields(orgDys, isAddTempTag, fields);
        dbQueryRecorder.diff("cleanOrgHisFields");
    }

}
