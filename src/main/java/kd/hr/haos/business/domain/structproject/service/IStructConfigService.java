/*
 * Service contract for structure-project configuration records. One method queries the
 * configurations of the given entity types, selecting the given fields. The other adds configurations
 * in a batch and reports the outcome through an OperationResult.
 */
package kd.hr.haos.business.domain.structproject.service;

import java.util.Collection;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;

public interface IStructConfigService {

    /**
     * 查询单据类型下的架构母版配置
     * @param selectField 查询字段
     * @param entityTypes 单据类型：变动单，岗位调配单等
     * @return 架构母版配置记录
     */
    DynamicObject[] queryStructConfigByEntityType(String selectField, Set<String> entityTypes);

    OperationResult addBatchStructProjectConfig(Collection<StructProjectConfigDto> configs);

}
