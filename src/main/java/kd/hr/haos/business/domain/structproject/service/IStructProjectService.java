/*
 * Service contract for structure projects: lookups by id or of all projects, batch creation from
 * DTOs, deletion by ids, and handlers run when a project is added, enabled or modified. It extends
 * StructProjectConstants, so implementers see those constants directly.
 */
package kd.hr.haos.business.domain.structproject.service;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.model.struct.StructProjectDto;

public interface IStructProjectService extends StructProjectConstants {

    Long getOldRootOrgId(Long id);


    /**
     * 根据id批量查询架构母版
     */
    DynamicObject[] queryStructProjectById(List<Long> id);

    /**
     * oldRootId is a primitive long, so a null returned by getOldRootOrgId must be handled before
     * it is passed here, or unboxing throws.
     */
    void doWithStructModify(DynamicObject structProject, long oldRootId);

    DynamicObject[] queryAllStructProject();

    OperationResult addBatchStructProject(Collection<StructProjectDto> dtos);

    void doWithAddNew(DynamicObject structProject);

    boolean isRootOrgMaintain(DynamicObject structProject);

    void doWithEnable(DynamicObject[] structProject);

    void delete(Long[] ids);

}
