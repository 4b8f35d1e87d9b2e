/*
 * Creates organizations in batch and writes their structure (reporting) rows. execute resolves a
 * business id for each input record, builds a tree node pointing at its parent, and flags records
 * that start before a non-"A" parent first started. It then deletes the existing non-temporal
 * structure rows for those ids and saves new rows, grouped by structure project and kept in input
 * order. afterExecute rebuilds the rows below each saved node, and endDoChangeOp adds placeholder
 * parent versions and refreshes redundant sort fields. Those later phases only read lists that
 * execute fills, so they depend on execute having run first.
 */
package kd.hr.haos.business.domain.org.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.abs.AbsBatchOrgOriBaseOpService;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.haos.business.domain.org.helper.OrgStructHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.setter.OrgAddSetter;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.model.org.OrgTreeNode;

public class BatchOrgNewOpService extends AbsBatchOrgOriBaseOpService {

    private static final Log LOGGER = LogFactory.getLog(BatchOrgNewOpService.class);

    /**
     * 运行时成员
     */
    protected final List<Long> orgBoIds;
    /**
     * Input records that need a placeholder parent version, filled in execute and consumed only in
     * endDoChangeOp.
     */
    protected final List<DynamicObject> addEmptyParentOrgList;
    /**
     * One node per saved structure row, across all structure projects, so that afterExecute can
     * rebuild the rows below each one.
     */
    protected final List<OrgTreeNode> addOrgStructList;
    /**
     * Filter for the query of old non-temporal structure rows; it is seeded only with the
     * constructor's project id, so subclasses must add other project ids here if those rows should
     * be deleted too.
     */
    protected final Set<Long> structProjectIds;
    /**
     * Saved structure rows whose project matches this service's project, used in endDoChangeOp to
     * refresh sortcode, structlongnumber and level.
     */
    protected final List<DynamicObject> addStructDys;

    public BatchOrgNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption) {
        // The public entry point passes a null structure project id through to the base class.
        this(data, isSaveInputData, operateOption, null);
    }

    protected BatchOrgNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption,
                                   Long structProjectId) {
        super(data, isSaveInputData, operateOption, structProjectId);
        this.orgBoIds = Lists.newArrayListWithExpectedSize(data.length);
        this.addEmptyParentOrgList = Lists.newArrayListWithExpectedSize(data.length);
        this.addOrgStructList = Lists.newArrayListWithExpectedSize(data.length);
        this.structProjectIds = Sets.newHashSetWithExpectedSize(data.length);
        this.structProjectIds.add(structProjectId);
        this.addStructDys = Lists.newArrayListWithExpectedSize(data.length);
    }

    @Override
    protected void execute() {
        DynamicObject[] opData = getOpData();
        Map<Long, DynamicObject> opDataMap = Maps.newHashMapWithExpectedSize(opData.length);
        List<OrgTreeNode> orgNodes = Lists.newArrayListWithExpectedSize(opData.length);
        Map<Long, Integer> orderMap = Maps.newHashMapWithExpectedSize(opData.length);
        for (int i = 0; i < opData.length; i++) {
            // 入参组织基础数据列表
            DynamicObject orgDy = opData[i];

            long boId = orgDy.getLong("boid");
            long orgId = orgDy.getLong("id");
            // A new record has no boid yet, so its own id becomes the business id; for example,
            // boid 0 and id 1001 give boId 1001. Future modify or effect operations keep the boid
            // as given.
            if (boId == 0L && !isFromFutureModifyOp && !isFromFutureEffectOp) {
                boId = orgId;
            }
            orgBoIds.add(boId);
            // A duplicated boId keeps both entries in orgBoIds, but the map keeps only the later
            // record.
            opDataMap.put(boId, orgDy);

            // 判断新增时是否需要生成空壳父级数据
            DynamicObject parentOrgDy = orgDy.getDynamicObject("parentorg");
            long parentOrgId = 0L;
            if (parentOrgDy != null) {
                parentOrgId = parentOrgDy.getLong("id");
                Date parentFirstStartDate = parentOrgDy.getDate("firstbsed");
                String parentStatus = parentOrgDy.getString("status");

                Date currentStartDate = orgDy.getDate("bsed");

                LOGGER.info("execute_parentFirstStartDate_{},currentStartDate_{}", parentFirstStartDate, currentStartDate);

                // 父级状态非A且组织开始日期早于父级初始成立日期时添加空壳父级数据
                if (!"A".equals(parentStatus) && currentStartDate != null && parentFirstStartDate != null && currentStartDate.before(parentFirstStartDate)) {
                    addEmptyParentOrgList.add(orgDy);
                }
            }

            // 节点信息列表
            orgNodes.add(new OrgTreeNode(boId, parentOrgId, this.structProjectId));
            // 子类钩子，便于子类扩充处理逻辑
            beforeBuildStructDy(orgNodes, boId, orgDy);

            // Records the input position so that nodes can be put back in input order after
            // grouping.
            orderMap.put(boId, i);

        }

        // 调整组织结构, 删除无时态的组织历史数据
        DynamicObject[] oldStructDys = OrgStructRepository.getInstance()
            .queryNoTimeStructDys(structProjectIds, new QFilter("adminorg", "in", orgBoIds));
        // Old rows are deleted before any new row is saved, so an org never ends up with both an
        // old and a new non-temporal row.
        if (oldStructDys != null && oldStructDys.length > 0) {
            List<Long> oldStructIds = Lists.newArrayListWithExpectedSize(oldStructDys.length);
            for (DynamicObject sourceDy : oldStructDys) {
                oldStructIds.add(sourceDy.getLong("id"));
            }
            TimeLineHelper.deleteTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), oldStructIds);
        }

        // 业务节点按组织架构方案ID分组
        Map<Long, List<OrgTreeNode>> structProjectOrgMap = orgNodes.stream().collect(Collectors.groupingBy(OrgTreeNode::getStructProjectId));

        // The mark and diff calls bracket the save loop so that its database queries are recorded
        // under one key.
        dbQueryRecorder.mark("saveStructTimeLineDys");
        for (Map.Entry<Long, List<OrgTreeNode>> entry : structProjectOrgMap.entrySet()) {
            // 组织架构方案ID
            Long newStructProjectId = entry.getKey();
            // 业务节点
            List<OrgTreeNode> nodes = entry.getValue();
            // 业务节点按入参顺序排序
            nodes.sort(Comparator.comparingInt(o -> orderMap.get(o.getId())));
            // 构造新增的组织结构数据
            DynamicObject[] addOrgStructDys = OrgStructHelper.buildAddOrgStructDys(nodes, opDataMap, newStructProjectId);
            // 入库
            TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), addOrgStructDys);
            // 子类钩子
            for (DynamicObject addOrgStructDy : addOrgStructDys) {
                // The default hook keeps only rows of this service's own project for the later
                // field refresh.
                afterAddChangeOrgStructDy(addOrgStructDy);
                // The node is taken from the saved row rather than from the input, so it reflects
                // the parent actually stored.
                addOrgStructList.add(new OrgTreeNode(
                    PropertyGetUtils.getDyBdPropId(addOrgStructDy, "adminorg"),
                    PropertyGetUtils.getDyBdPropId(addOrgStructDy, "parentorg"),
                    newStructProjectId
                ));
            }
        }
        dbQueryRecorder.diff("saveStructTimeLineDys");

    }

    @Override
    protected OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        return new OrgAddSetter(data, operateOption);
    }

    @Override
    protected void afterExecute() {
        super.afterExecute();

        DynamicObject[] opData = getOpData();
        // Keyed by the business id resolved in execute; a duplicated id keeps only the later
        // record.
        Map<Long, DynamicObject> opDataMap = Maps.newHashMapWithExpectedSize(opData.length);
        for (int i = 0; i < opData.length; i++) {
            opDataMap.put(orgBoIds.get(i), opData[i]);
        }

        // 生成下级组织汇报关系
        for (OrgTreeNode node : addOrgStructList) {
            Long orgId = node.getId();
            DynamicObject orgDy = opDataMap.get(orgId);

            // Builds the tree under the new org's parent in the node's own project, then derives
            // structure rows from it with the flag set to true.
            Map<Long, OrgTreeNode> orgTreeNodeMap = OrgStructHelper.buildStructNodeMapByRootId(node.getParentId(), orgDy, node.getStructProjectId());
            List<DynamicObject> structDys = OrgStructHelper.buildStructDysByStructNode(node.getParentId(), orgDy, orgTreeNodeMap, true);
            // 移除自己的汇报关系
            structDys.removeIf(dy -> dy.getLong("adminorg_id") == orgId || PropertyGetUtils.getDyBdPropId(dy, "adminorg") == orgId);
            if (!structDys.isEmpty()) {
                TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(),
                    structDys.toArray(new DynamicObject[0]));
            }
        }
    }

    @Override
    public void endDoChangeOp() {
        // Placeholder parent versions are written only for non-temporary additions.
        if (!isAddTempTag && !addEmptyParentOrgList.isEmpty()) {
            OrgHelper.addEmptyParentOrgVersionData(addEmptyParentOrgList);
        }
        // 刷新组织中冗余的结构相关字段, 各排序字段
        resetRedundancyOrgFields(addStructDys, Lists.newArrayList("sortcode", "structlongnumber", "level"),
            orgFilter -> OrgStructRepository.getInstance().loadCurrentStructDys(structProjectId, orgFilter));
        super.endDoChangeOp();
    }

    /**
     * 用于添加组织钩子处理前
     *
     * @param orgNodes 组织节点信息列表
     * @param boId     组织boId
     * @param orgDy    组织基础数据
     */
    protected void beforeBuildStructDy(List<OrgTreeNode> orgNodes, Long boId, DynamicObject orgDy) {
    }

    /**
     * 入参组织构造对应的组织，并保存后，用于添加组织后，修改组织特殊字段钩子
     *
     * @param structDy 组织架构数据
     */
    protected void afterAddChangeOrgStructDy(DynamicObject structDy) {
        // Rows saved under other structure projects fall through and are not refreshed.
        long structProjectId = PropertyGetUtils.getDyBdPropId(structDy, "structproject");
        if (this.structProjectId.equals(structProjectId)) {
            this.addStructDys.add(structDy);
        }
    }

}
