/*
 * Batch creation of admin orgs: besides the org itself, its cooperation relations and its structure
 * rows in the other structure projects.
 */
package kd.hr.haos.business.domain.org.service;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.helper.CoopRelHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.setter.AdminOrgAddSetter;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.org.OrgTreeNode;

/**
 * 行政组织批量新增：在组织新增之上生成协作关系和其他结构维度的组织结构
 */
public class BatchAdminOrgNewOpService extends BatchProjectTeamNewOpService {

    /**
     * Uses the admin-org structure project by default.
     */
    public BatchAdminOrgNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption) {
        this(data, isSaveInputData, operateOption, AdminOrgConstants.ADMINORG_STRUCT);
    }

    public BatchAdminOrgNewOpService(DynamicObject[] data, boolean isSaveInputData, OperateOption operateOption,
                                     Long structProjectId) {
        super(data, isSaveInputData, operateOption, structProjectId);
    }

    @Override
    protected void execute() {
        // The orgs and their main structure are built by the parent first; cooperation relations
        // are added after that.
        super.execute();
        // 临时组织不生成协作关系
        if (!isAddTempTag) {
            // Built from all input orgs in one batch and saved as time-line data.
            DynamicObject[] coopRelDys = CoopRelHelper.buildOrgAddCoopRelDys(getOpData());
            TimeLineHelper.saveTimelineDys("haos_orgteamcooprel", coopRelDys);
        }
    }

    /**
     * 其他结构维度（struct_project_entry）的上级组织也生成组织结构
     */
    @Override
    protected void beforeBuildStructDy(List<OrgTreeNode> orgNodes, Long boId, DynamicObject orgDy) {
        // The org's main structure project is handled by the parent class; this adds one tree node
        // for each extra project row.
        for (DynamicObject structEntry : orgDy.getDynamicObjectCollection("struct_project_entry")) {
            long otherStructProjectId = PropertyGetUtils.getDyBdPropId(structEntry, "struct_project");
            // Skips rows with no project (id 0) and rows naming the main project, which would
            // otherwise give duplicate nodes for it.
            if (otherStructProjectId == 0L || structProjectId.equals(otherStructProjectId)) {
                continue;
            }
            // The node uses the org's boid, the parent given in the entry, and the entry's
            // project, so the org is placed separately in each project.
            orgNodes.add(new OrgTreeNode(boId, PropertyGetUtils.getDyBdPropId(structEntry, "struct_parent_org"), otherStructProjectId));
            // Recorded so the parent class also handles this project's structure.
            structProjectIds.add(otherStructProjectId);
        }
    }

    /**
     * New admin orgs get their fields from the admin-specific add setter.
     */
    @Override
    protected OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption) {
        return new AdminOrgAddSetter(data, operateOption);
    }
}
