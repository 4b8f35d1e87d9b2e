/*
 * Implements IStructConfigService over StructConfigRepository. The batch method turns each DTO
 * into a haos_structproconfig record, reusing the stored record for the same entity type when
 * there is one. It fills field entries, classification links and per-project sub-entries, then
 * saves all records in one "save" operation with rights and data-permission checks skipped.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.haos.business.domain.structproject.service.IStructConfigService;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;
import kd.hr.haos.common.model.struct.StructProjectConfigFieldEntryDto;
import kd.hr.haos.common.model.struct.StructProjectConfigSubEntryDto;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;

/**
 * 组织架构方案开启字段配置Service层实现
 */
public class StructConfigServiceImpl implements IStructConfigService {

    private static final Log LOG = LogFactory.getLog(StructConfigServiceImpl.class);

    /**
     * Shares the repository's single instance, so every service object queries through the same
     * repository.
     */
    private final StructConfigRepository structConfigRepository = StructConfigRepository.getInstance();

    @Override
    public DynamicObject[] queryStructConfigByEntityType(String selectField, Set<String> entityTypes) {
        return structConfigRepository.queryStructConfigByEntityType(selectField, entityTypes);
    }

    @Override
    public OperationResult addBatchStructProjectConfig(Collection<StructProjectConfigDto> structProjectConfigs) {
        // Empty or null input returns an empty result and saves nothing.
        if (structProjectConfigs == null || structProjectConfigs.isEmpty()) {
            return new OperationResult();
        }
        // Up to 500 DTOs are accepted; 501 or more throw before any query runs.
        if (structProjectConfigs.size() > 500) {
            throw new KDBizException("batch_add_structProjectConfig_must_less_than_500");
        }
        Set<String> entityNumbers = Sets.newHashSetWithExpectedSize(structProjectConfigs.size());
        for (StructProjectConfigDto structProjectConfig : structProjectConfigs) {
            entityNumbers.add(structProjectConfig.getEntityNumber());
        }
        // 查询已有数据
        DynamicObject[] structDbConfigs = structConfigRepository.loadByQFilter(new QFilter("entitytype", "in", entityNumbers));
        // Records without an entitytype are dropped, and on a repeated key the later record wins.
        // Keys are entitytype ids, which the lookup below matches against entity numbers.
        Map<String, DynamicObject> structDbConfigMap = Arrays.stream(structDbConfigs)
                .filter(dy -> dy.getDynamicObject("entitytype") != null)
                .collect(Collectors.toMap(dy -> dy.getDynamicObject("entitytype").getString("id"), Function.identity(), (old, newOne) -> newOne));

        // 查询所有实体信息
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject[] entityDys = entityHelper.loadDynamicObjectArray(entityNumbers.toArray());
        // bos_entityobject rows are loaded by the entity numbers used as primary keys, so this map
        // is keyed by entity number too.
        Map<String, DynamicObject> entityDyMap = Arrays.stream(entityDys).collect(Collectors.toMap(dy -> dy.getString("id"), Function.identity(), (old, newOne) -> newOne));

        List<DynamicObject> structConfigDys = Lists.newArrayListWithExpectedSize(structProjectConfigs.size());
        for (StructProjectConfigDto structProjectConfig : structProjectConfigs) {
            String entityNumber = structProjectConfig.getEntityNumber();
            // A DTO with a stored config updates it; otherwise a new empty record is created.
            DynamicObject structConfigDy = structDbConfigMap.get(entityNumber);
            if (structConfigDy == null) {
                structConfigDy = structConfigRepository.genEmptyDy();
            }
            DynamicObject entityDy = entityDyMap.get(entityNumber);
            // DTOs naming an entity that did not load produce no record and are not reported.
            if (entityDy == null) {
                // 直接跳过
                continue;
            }
            DynamicObject appDy = entityDy.getDynamicObject("bizappid");
            structConfigDy.set("entitytype", entityDy);
            structConfigDy.set("bizapp", appDy);
            List<StructProjectConfigFieldEntryDto> fieldEntry = structProjectConfig.getFieldEntry();
            // Stored field entries are replaced only when the DTO supplies some; a null or empty
            // list leaves the stored entries as they are.
            if (fieldEntry != null && !fieldEntry.isEmpty()) {
                DynamicObjectCollection structConfigEntries = structConfigDy.getDynamicObjectCollection("entryentity");
                structConfigEntries.clear();
                for (StructProjectConfigFieldEntryDto fieldEntryDto : fieldEntry) {
                    DynamicObject entityEntry = structConfigRepository.getServiceHelper().generateEmptyEntryDynamicObject("entryentity");
                    entityEntry.set("propkey", fieldEntryDto.getPropKey());
                    entityEntry.set("columnname", fieldEntryDto.getColumnName());
                    List<Long> otClassifyIds = fieldEntryDto.getOtClassifyIds();
                    // Each id becomes one multi-base-data row whose fbasedataid_id is the
                    // classification id.
                    if (otClassifyIds != null && !otClassifyIds.isEmpty()) {
                        DynamicObjectCollection otClassifies = entityEntry.getDynamicObjectCollection("otclassify");
                        otClassifies.clear();
                        DynamicObjectType otClassifiesDynamicObjectType = otClassifies.getDynamicObjectType();
                        for (Long otClassifyId : otClassifyIds) {
                            DynamicObject otClassifyEntry = (DynamicObject) otClassifiesDynamicObjectType.createInstance();
                            otClassifyEntry.set("fbasedataid_id", otClassifyId);
                            otClassifies.add(otClassifyEntry);
                        }
                        entityEntry.set("otclassify", otClassifies);
                    }
                    entityEntry.set("description", fieldEntryDto.getDescription());
                    entityEntry.set("isallowmodify", fieldEntryDto.getIsAllowModify());
                    entityEntry.set("entryissyspreset", fieldEntryDto.isEntryIsSysPreset());
                    List<StructProjectConfigSubEntryDto> subEntryEntity = fieldEntryDto.getSubEntryEntity();
                    // Sub-entries record per-project settings: project id, preset flag and enable
                    // value.
                    if (subEntryEntity != null && !subEntryEntity.isEmpty()) {
                        DynamicObjectCollection subEntityEntry = entityEntry.getDynamicObjectCollection("subentryentity");
                        for (StructProjectConfigSubEntryDto configSubEntryDto : subEntryEntity) {
                            DynamicObject subEntityEntryDy = structConfigRepository.getServiceHelper().generateEmptyEntryDynamicObject("subentryentity");
                            subEntityEntryDy.set("structproject_id", configSubEntryDto.getStructProjectId());
                            subEntityEntryDy.set("subentryissyspreset", configSubEntryDto.isSubEntryIsSysPreset());
                            subEntityEntryDy.set("enable", configSubEntryDto.getEnable());
                            subEntityEntry.add(subEntityEntryDy);
                        }
                        entityEntry.set("subentryentity", subEntityEntry);
                    }
                    structConfigEntries.add(entityEntry);
                }
                structConfigDy.set("entryentity", structConfigEntries);
            }
            // 设置当前人及时间
            HRBaseUtils.setSysField(structConfigDy);
            // Records are collected so that all of them are saved in one operation.
            structConfigDys.add(structConfigDy);
        }
        String entityName = structConfigRepository.getServiceHelper().getEntityName();
        OperateOption operateOption = OperateOption.create();
        // These variables ask the save to skip permission and data-permission checks.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        operateOption.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        try {
            return OperationServiceHelper.executeOperate("save", entityName,
                    structConfigDys.toArray(new DynamicObject[0]), operateOption);
        } catch (Exception ex) {
            // The error is logged and rethrown unchanged, so callers still receive the original
            // exception.
            LOG.error("addBatchStructProjectConfig_executeSave_error", ex);
            throw ex;
        }
    }
}
