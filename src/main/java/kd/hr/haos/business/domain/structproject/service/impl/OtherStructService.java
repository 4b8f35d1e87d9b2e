/*
 * Maintains the "other structure" (编制外架构) nodes of an organisation structure project through the
 * batch organisation operations. saveOtherStruct compares the incoming node list with the current
 * structures stored for the project, optionally limited to the subtree under the root org. It
 * removes stored nodes that are no longer wanted, then adds new nodes or moves re-parented ones,
 * one operation per node. The other public methods enable every structure of a set of projects, or
 * delete each project's structure nodes one by one. Every batch operation receives an option whose
 * OP_ADD_ORG_TEMP_TAG variable is "true".
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgChangeParentOpService;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgNewOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgDeleteOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgExecuteOpService;
import kd.hr.haos.business.domain.structproject.models.OtherStructEntity;
import kd.hr.haos.business.domain.structproject.models.OtherStructVO;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.haos.common.util.OpExecuteUtils;
import kd.hr.hbp.business.service.history.util.HisModelCopyUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制外架构服务
 */
public class OtherStructService {

    /**
     * Holds the project id, root org, incoming node list, effect date, enable code and the
     * delete-root and import flags; saveOtherStruct and deleteOrgNode read it, while the enable
     * and delete-by-project methods never do.
     */
    private final OtherStructEntity otherStructEntity;

    /**
     * With no entity the field is null, so an instance built this way can only call the
     * project-level enable and delete methods.
     */
    public OtherStructService() {
        this(null);
    }

    public OtherStructService(OtherStructEntity otherStructEntity) {
        this.otherStructEntity = otherStructEntity;
    }

    /**
     * 根据组织架构方案启用架构
     *
     * @param structProjectSet
     */
    public void enabledByStructProject(Set<Long> structProjectSet) {
        // Passes a null org set, so the org condition is left to the repository's handling of
        // null.
        this.enabledByStructProjectAndOrg(structProjectSet, null);
    }

    /**
     * 根据组织架构方案和组织启用架构
     *
     * @param structProjectSet
     * @param orgSet
     */
    public void enabledByStructProjectAndOrg(Set<Long> structProjectSet, Set<Long> orgSet) {
        // An empty or null project set returns before any query or save runs.
        if (CollectionUtils.isEmpty(structProjectSet)) {
            return;
        }
        // 查询架构
        DynamicObject[] array = AdminOrgStructRepository.getInstance()
                .queryByStructProjectAndOrg("id,enable", structProjectSet, orgSet);
        // Only id and enable were selected, so each loaded structure carries just what this update
        // needs; all are saved together in one call below.
        for (DynamicObject dy : array) {
            dy.set("enable", "1");
        }
        // 更新架构
        AdminOrgStructRepository.getInstance().save(array);
    }

    /**
     * 根据组织架构方案删除编制外架构
     *
     * @param dataEntities
     */
    public void deleteByStructProject(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // One option object is shared by every delete operation built in the loop.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
        for (DynamicObject structProjectDy : dataEntities) {
            long structProjectId = structProjectDy.getLong("id");
            // 查询架构方案下的普通架构
            DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, null);
            Set<Long> orgBoIds = Sets.newHashSetWithExpectedSize(structDys.length);
            // 获取所有行政组织信息
            for (DynamicObject struct : structDys) {
                long orgId = struct.getLong("adminorg.id");
                orgBoIds.add(orgId);
            }
            // 有效版本的行政组织
            DynamicObject[] orgDys = OrgRepository.getInstance().loadOrgDys(orgBoIds, new QFilter("iscurrentversion", "=", "1"));
            // Collectors.toMap throws on a repeated id, so the repository is expected to return
            // one current version per org.
            Map<Long, DynamicObject> orgMaps = Arrays.stream(orgDys).collect(Collectors.toMap(rootOrgDy -> rootOrgDy.getLong("id"), Function.identity()));
            for (DynamicObject struct : structDys) {
                long orgId = struct.getLong("adminorg.id");
                DynamicObject org = orgMaps.get(orgId);
                // Structures whose org has no current version are skipped rather than failing the
                // whole project.
                if (org == null) {
                    continue;
                }
                // Each org is deleted in its own operation, scoped by structProjectId, so one
                // project's loop issues as many operations as it has matched structures.
                BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(new BatchOrgDeleteOpService(new DynamicObject[]{org}, true, operateOption, structProjectId, true));
                // 删除普通架构节点
                executeOpService.execute();
            }
        }
    }

    /**
     * 保存编制外架构
     */
    public void saveOtherStruct() {
        Long structProjectId = otherStructEntity.getStructProjectId();
        Long rootOrgId = otherStructEntity.getRootOrgId();
        List<OtherStructVO> otherStructList = otherStructEntity.getOtherStructList();
        // 组织ID -> 传入的临时版本数据
        List<DynamicObject> dyList = otherStructEntity.getDyList();
        // Maps an org id to the temporary version passed by the caller; it is read later only for
        // virtual orgs.
        Map<Long, DynamicObject> orgIdToTempVersionMap = Maps.newHashMapWithExpectedSize(otherStructList.size());
        if (dyList != null) {
            for (DynamicObject dy : dyList) {
                IDataEntityType dataEntityType = dy.getDataEntityType();
                // Virtual-org rows are keyed by orgid and admin-org history rows by boid; rows of
                // any other entity type are ignored.
                if ("haos_virtualorg".equals(dataEntityType.getName())) {
                    orgIdToTempVersionMap.put(dy.getLong("orgid"), dy);
                } else if (AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey().equals(dy.getDataEntityType().getName())) {
                    orgIdToTempVersionMap.put(dy.getLong("boid"), dy);
                }
            }
        }
        // A repeated org id in the incoming list makes toMap throw IllegalStateException.
        Map<Long, OtherStructVO> structMap = otherStructList.stream().collect(Collectors.toMap(OtherStructVO::getOrgId, Function.identity()));
        // 查询架构方案下的所有有效版本的普通架构
        DynamicObject[] dbStructDys = OrgStructRepository.getInstance().queryOriginalCurrentStructDys(structProjectId, null);
        // Stored current structures keyed by admin org id; this map decides which nodes count as
        // existing, which are deleted and which are moved.
        Map<Long, DynamicObject> dbStructMap = Arrays.stream(dbStructDys).collect(Collectors.toMap(struct -> struct.getLong("adminorg.id"), Function.identity()));
        // 根节点已在架构中时只处理其下级；否则若新根的上级在当前架构中，则不处理库中已有架构
        DynamicObject rootStructDy = dbStructMap.get(rootOrgId);
        // When the root is already stored, only structures whose structlongnumber starts with the
        // root's are kept. For example, with root "A.B", entries "A.B" and "A.B.C" stay and "A.D"
        // is dropped, so nodes outside the subtree are never deleted.
        if (rootStructDy != null) {
            String rootLongNumber = rootStructDy.getString("structlongnumber");
            dbStructMap = Arrays.stream(dbStructDys).filter(struct -> struct.getString("structlongnumber").startsWith(rootLongNumber)).collect(Collectors.toMap(struct -> struct.getLong("adminorg.id"), Function.identity()));
        } else {
            // When the root is not stored yet but its parent is, no stored node is treated as
            // existing. Nothing is deleted and every incoming node follows the add path.
            OtherStructVO structVO = structMap.get(rootOrgId);
            if (structVO != null) {
                Long parentId = structVO.getParentId();
                if (parentId != null && dbStructMap.containsKey(parentId)) {
                    dbStructMap.clear();
                }
            }
        }
        // A stored node is deleted when it is missing from the input, or when enable is "10". The
        // root is excluded unless isDeleteRoot is true. Example: stored {R, X, Y}, input {R, X},
        // root R, enable "1", no delete-root: only Y is deleted.
        List<DynamicObject> deleteOrgStructs = dbStructMap.entrySet().stream()
                // 1）库中的节点不在传入数据中，则判定为删除
                .filter(entry -> !structMap.containsKey(entry.getKey()) ||
                        // 2）enable为10时，库中查询出来的节点都算删除
                        "10".equals(otherStructEntity.getEnable()))
                // 3）是否删除根节点
                .filter(entry -> {
                    if (otherStructEntity.isDeleteRoot()) {
                        // 所有节点都删除
                        return true;
                    } else {
                        // 保留根节点
                        return !entry.getKey().equals(rootOrgId);
                    }
                })
                .map(Map.Entry::getValue)
                .collect(Collectors.toList());
        // 需要查询的组织ID集合
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(otherStructList.size() * 3);
        // Parents are loaded as well so that each org's parentorg can be set from dbOrgMap below.
        for (OtherStructVO otherStructVO : otherStructList) {
            orgIds.add(otherStructVO.getOrgId());
            if (otherStructVO.getParentId() != null) {
                orgIds.add(otherStructVO.getParentId());
            }
        }
        // Stored node ids are added after scoping, so every node chosen for deletion has its org
        // loaded.
        orgIds.addAll(dbStructMap.keySet());
        // The clear happens after the orgs are gathered and the deletions chosen, so the deleted
        // nodes are still loaded and deleted while every incoming node takes the add path.
        if ("10".equals(otherStructEntity.getEnable())) {
            // 库中架构已全部删除，后续按新增处理
            dbStructMap.clear();
        }
        // 查询需要同步的所有组织信息
        DynamicObject[] orgDys = OrgRepository.getInstance().loadOrgDys(orgIds, new QFilter("iscurrentversion", "=", "1"));
        // Keyed by boid, matching the adminorg.id values used by the structure maps.
        Map<Long, DynamicObject> dbOrgMap = Arrays.stream(orgDys).collect(Collectors.toMap(org -> org.getLong("boid"), Function.identity()));
        // 删除需要删除的普通架构节点
        deleteOrgNode(deleteOrgStructs, dbOrgMap);
        // Deletions run first, so an empty input with enable "10" clears the stored structure and
        // then stops.
        if (CollectionUtils.isEmpty(otherStructList)) {
            // 没有需要新增或更新的节点
            return;
        }
        // 已删除的节点ID
        Set<Long> deleteIds = deleteOrgStructs.stream().map(org -> org.getLong("adminorg.id")).collect(Collectors.toSet());
        // Deleted ids let a node that was just removed and is present in the input be re-added
        // from a fresh temp-version copy.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
        // Every added or moved org gets this effect date as bsed.
        Date effectDate = otherStructEntity.getEffectDate();
        // 父节点ID -> 顺序号
        Map<Long, Integer> parentIdToIndexMap = Maps.newHashMapWithExpectedSize(otherStructList.size());
        // One copier is reused for every temp-version copy in the loop.
        HisModelCopyUtil copyUtil = new HisModelCopyUtil();
        for (OtherStructVO structVO : otherStructList) {
            Long orgId = structVO.getOrgId();
            Long parentId = structVO.getParentId();
            DynamicObject orgDy = dbOrgMap.get(orgId);
            if (orgDy == null) {
                continue;
            }
            // A supplied temporary version overwrites the loaded virtual org, so caller edits take
            // effect; non-virtual orgs ignore dyList.
            if (orgDy.getBoolean("isvirtualorg")) {
                DynamicObject tempVersion = orgIdToTempVersionMap.get(orgId);
                if (tempVersion != null) {
                    HRDynamicObjectUtils.copy(tempVersion, orgDy);
                }
            }
            // 查询原有的节点
            DynamicObject structDy = dbStructMap.get(orgId);
            // A parent that is null or not loaded yields a null parentorg.
            orgDy.set("parentorg", dbOrgMap.get(parentId));
            orgDy.set("bsed", effectDate);
            // 构建index字段
            Integer index = parentIdToIndexMap.get(parentId);
            // Index counts siblings in input order: three children of P get 1, 2, 3. The counter
            // advances even when a node is left unchanged or the root is skipped, but not when its
            // org was missing and the loop continued.
            if (index == null) {
                index = 1;
            }
            orgDy.set("index", index);
            // Status "A" (staged) also takes the add path even when a structure is already stored.
            if (structDy == null // 不在架构中则新增
                    || "A".equals(orgDy.getString("status"))) { // 暂存状态的数据也走新增
                // The existing root is not re-added unless deleting the root, enabling with "1",
                // or importing; the index still advances afterwards.
                if (Objects.equals(orgId, rootOrgId) // 是指定的根节点
                        && !otherStructEntity.isDeleteRoot() // 不删除根节点
                        && !"1".equals(otherStructEntity.getEnable()) // 不是启用的
                        && !otherStructEntity.isImport()) { // 不为导入
                    // 根节点不新增
                } else {
                    // The copy is made and its id reset to boid, so the add builds from the
                    // business object id rather than the id of the version just deleted.
                    if (deleteIds.contains(orgId)) {
                        // 复制临时版本数据，并将id恢复为boid
                        orgDy = copyUtil.copyTempVersionData(orgDy);
                        orgDy.set("id", orgDy.get("boid"));
                    }
                    // 新增节点
                    BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(new BatchAdminOrgNewOpService(new DynamicObject[]{orgDy}, true, operateOption, structProjectId));
                    executeOpService.execute();
                }
            } else {
                // 上级与库中不同时需要进行移动操作
                long dbParentId = structDy.getLong("parentorg.id");
                // parentId is tested for null before the comparison unboxes it, so a null parent
                // means "keep the stored parent" and causes no exception.
                if (parentId == null || dbParentId == parentId) {
                    // 上级未变化，不更新
                } else {
                    // The move works on a temp-version copy, not on the loaded current version.
                    orgDy = copyUtil.copyTempVersionData(orgDy);
                    // 更换父节点
                    BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(new BatchAdminOrgChangeParentOpService(new DynamicObject[]{orgDy}, true, operateOption, structProjectId));
                    executeOpService.execute();
                }
            }
            // The next sibling under the same parent, including a null parent, gets index + 1.
            parentIdToIndexMap.put(parentId, index + 1);
        }
    }

    /**
     * 删除所有无用的普通架构节点
     *
     * @param deleteOrgStructs
     * @param dbOrgMap
     */
    private void deleteOrgNode(List<DynamicObject> deleteOrgStructs, Map<Long, DynamicObject> dbOrgMap) {
        // Nothing to delete, or no loaded orgs to act on, means no operation and no save.
        if (deleteOrgStructs == null || deleteOrgStructs.isEmpty() || dbOrgMap == null || dbOrgMap.isEmpty()) {
            return;
        }
        // With enable "10" each org is removed by a full delete operation; otherwise structure
        // records are built and saved on the timeline instead.
        if ("10".equals(otherStructEntity.getEnable())) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
            for (DynamicObject struct : deleteOrgStructs) {
                Long orgId = struct.getLong("adminorg.id");
                DynamicObject orgDy = dbOrgMap.get(orgId);
                if (orgDy == null) {
                    continue;
                }
                BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(new BatchOrgDeleteOpService(new DynamicObject[]{orgDy}, true, operateOption, otherStructEntity.getStructProjectId(), true));
                executeOpService.execute();
            }
        } else {
            Long structProjectId = otherStructEntity.getStructProjectId();
            Date effectDate = otherStructEntity.getEffectDate();
            // The current user is read once and stamped as modifier on every org in the loop.
            long currUserId = RequestContext.get().getCurrUserId();
            List<DynamicObject> structList = Lists.newArrayListWithExpectedSize(deleteOrgStructs.size());
            for (DynamicObject struct : deleteOrgStructs) {
                // 构建删除的普通架构
                Long orgId = struct.getLong("adminorg.id");
                DynamicObject orgDy = dbOrgMap.get(orgId);
                if (orgDy == null) {
                    continue;
                }
                // A one-entry tree holding only this node's stored structure is built for
                // buildStructDysByStructNode.
                Map<Long, OrgTreeNode> orgTreeNodeMap = Maps.newHashMapWithExpectedSize(1);
                orgTreeNodeMap.put(orgId, new OrgTreeNode(orgId, structProjectId, Lists.newArrayList(struct)));
                orgDy.set("index", struct.get("index"));
                orgDy.set("bsed", effectDate);
                orgDy.set("modifytime", new Date());
                orgDy.set("modifier", currUserId);
                // The node keeps its stored index and takes the entity's effect date; the
                // resulting rows are gathered so they can be saved together.
                List<DynamicObject> structDys = OrgStructHelper.buildStructDysByStructNode(0L, orgDy, orgTreeNodeMap, true);
                if (!structDys.isEmpty()) {
                    structList.addAll(structDys);
                }
            }
            if (!structList.isEmpty()) {
                // All built structure rows are saved in a single timeline call under the
                // admin-structure key.
                TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), structList.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * 只进行校验，不做任何实体的操作
     *
     * @param operationKey
     * @param entityNumber
     * @param adminOrgs
     * @param option
     */
    private void onlyValidate(String operationKey, String entityNumber, DynamicObject[] adminOrgs, OperateOption option) {
        // Both flags are set on the caller's option object itself, so they stay on it after this
        // method returns.
        option.setVariableValue("OP_IGNORE_SCENE_CHECK", "true");
        option.setVariableValue("OP_SKIP_ADMIN_NAME_SPECIAL_SYMBOL_CHECK", "true");
        OperationResult result = OpExecuteUtils.executeOpOnlyVerify(operationKey, entityNumber, adminOrgs, option);
        // A null result is treated as passed; on failure every non-empty error message from every
        // validation result is joined with no separator.
        if (result != null && !result.isSuccess()) {
            StringBuilder errorMsg = new StringBuilder();
            ValidateResultCollection validateResult = result.getValidateResult();
            if (validateResult != null) {
                List<ValidateResult> validateErrors = validateResult.getValidateErrors();
                if (validateErrors != null && !validateErrors.isEmpty()) {
                    for (ValidateResult validateError : validateErrors) {
                        if (validateError != null) {
                            List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                            if (allErrorInfo != null) {
                                for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                                    if (operateErrorInfo != null && HRStringUtils.isNotEmpty(operateErrorInfo.getMessage())) {
                                        errorMsg.append(operateErrorInfo.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The exception is thrown even when no message was collected, in which case its text
            // is empty.
            throw new KDBizException(errorMsg.toString());
        }
    }
}
