/*
 * Contract for structure projects: querying the configurations that tie entity properties or base
 * data types to structure projects, querying structure info and roots by project, and handling
 * project lifecycle events such as enable, delete and modify.
 */
package kd.hr.haos.business.application.service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;
import kd.hr.haos.common.model.struct.StructProjectConfigQueryParam;
import kd.hr.haos.common.model.struct.StructProjectDto;

/**
 * @desc: 结构项目应用接口
 */
public interface IStructProjectApplication {

    /**
     * The overload below adds a baseDataType filter, and the batch variants take arrays of query
     * params or a map of params.
     */
    List<Map<String, Object>> queryStructProConfig(String entityType, String propKey, Long structProjectId);

    /**
     * queryUsedStruct is passed as a flag alongside the query params, as it is in
     * queryStructInfoByProId.
     */
    List<Map<String, Object>> queryBatchStructProConfig(StructProjectConfigQueryParam[] queryParams, boolean queryUsedStruct);

    List<Map<String, Object>> queryStructProConfig(String entityType, String propKey, Long structProjectId, String baseDataType);

    List<Map<String, Object>> batchQueryStructProConfig(Map<String, Map<String, Object>> queryParamMap);

    /**
     * Both structure-info queries return maps keyed by String. The Level variant takes an Integer
     * level in place of the queryUsedStruct flag.
     */
    Map<String, Map<String, Object>> queryStructInfoByProId(List<Long> ids, Date date, Long structProjectId, boolean queryUsedStruct);

    Map<String, Map<String, Object>> queryStructInfoByProIdAndLevel(List<Long> ids, Date date, Long structProjectId, Integer level);

    Map<String, Map<String, Object>> queryStructProjectById(List<Long> ids);

    /**
     * These hooks receive a single data package, while enable and delete below take arrays.
     */
    void doWithStructModify(DynamicObject dynamicObject);

    void doWithAddNew(DynamicObject newHisDy);

    /**
     * 查询结构项目是否选择了根组织
     *
     * @param structureProjectDy 结构项目
     * @return true: 选择了根组织，false：没有选择根组织
     */
    Boolean isRootOrgMaintain(DynamicObject structureProjectDy);

    /**
     * 结构项目生效
     * @param structProjects struct projects
     */
    void doWithEnable(DynamicObject[] structProjects);

    /**
     * 结构项目作废
     * @param structProjects struct projects
     */
    void doWithDelete(DynamicObject[] structProjects);

    /**
     * 通过结构项目Id查询结构根组织
     * @param structProjectId
     * @param queryDate
     * @return
     */
    Map<String, Object> queryRootByStructId(Long structProjectId, Date queryDate);

    /**
     * Each batch add returns one OperationResult for the whole collection rather than one per
     * item.
     */
    OperationResult addBatchStructProject(Collection<StructProjectDto> dtos);

    OperationResult addBatchStructProjectConfig(Collection<StructProjectConfigDto> dtos);
}
