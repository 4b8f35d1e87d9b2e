/*
 * Builds structure-config results keyed by base data type. Each requested property key or base
 * data type is mapped to the admin org and/or team structure projects, and the result maps are
 * appended to the shared context result list.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;

public class StructConfigBaseDataTypeStrategy extends StructProjectConfigQueryService {

    public StructConfigBaseDataTypeStrategy(StructProjectConfigContext structProjectConfigContext, String entityType) {
        super(structProjectConfigContext, entityType);
    }

    /**
     * propKeySetDiff, baseDataType and propkey come from the inherited params map. The method
     * returns true on the empty-diff path and false after the per-key loop; the base class decides
     * what the flag means.
     */
    @Override
    protected boolean buildStructConfig() {
        Set<String> propKeySetDiff = (Set<String>) params.get("propKeySetDiff");
        List<String> baseDataTypes = (List<String>) params.get("baseDataType");
        List<String> propKeys = (List<String>) params.get("propkey");
        // propKeySetDiff 为空时，仅在有 baseDataType 且无 propkey 的情况下按基础资料类型构建结构配置
        if (CollectionUtils.isEmpty(propKeySetDiff)) {
            // Base data types are expanded only when no propkey was given, and these entries carry
            // an empty propkey.
            if (! CollectionUtils.isEmpty(baseDataTypes) && CollectionUtils.isEmpty(propKeys)) {
                baseDataTypes.forEach(baseDataType -> {
                    buildStructConfigResultMap("", baseDataType, getStructProjectByBaseDataType(baseDataType));
                });
            }
            return true;
        }
        for (String propKey : propKeySetDiff) {
            // The base data type for each remaining key is resolved by the inherited
            // getPropKeyOrBaseDataType from the two lists.
            String baseDataType = getPropKeyOrBaseDataType(propKey, propKeys, baseDataTypes);
            buildStructConfigResultMap(propKey, baseDataType, getStructProjectByBaseDataType(baseDataType));
        }
        return false;
    }

    /**
     * A type listed in both the "adminorg" and "projteam" mappings gets the entries of projects 1010
     * and 1020. A type found in neither gives an empty list.
     */
    protected List<DynamicObject> getStructProjectByBaseDataType(String baseDataType) {
        List<DynamicObject> structProjectList = Lists.newArrayListWithExpectedSize(16);
        // 获取基础资料类型与基础资料实体类型的映射
        Map<String, List<String>> structEntityMapper = structProjectConfigContext.getStructEntityMapper();
        // 获取行政组织结构项目信息
        if (structEntityMapper.get("adminorg").contains(baseDataType)) {
            structProjectList.addAll(getStructProjectMapByEntityType(1010L));
        }
        if (structEntityMapper.get("projteam").contains(baseDataType)) {
            // 获取团队组织结构项目信息
            structProjectList.addAll(getStructProjectMapByEntityType(1020L));
        }
        return structProjectList;
    }

    protected void buildStructConfigResultMap(String propKey, String baseDataType, List<DynamicObject> structProjectList) {
        Map<String, Object> structInfoMap = Maps.newHashMapWithExpectedSize(16);
        structInfoMap.put("entitytype", entityType);
        // Configs built here are always marked not modifiable.
        structInfoMap.put("allowmodify", false);
        structInfoMap.put("propkey", propKey);
        structInfoMap.put("baseDataType", baseDataType);
        // 获取结构项目信息，并加入结构信息的Map
        List<Map<String, Object>> structProjectInfoList = buildStructProjectInfo(structProjectList);
        // Nothing is added when no structure project info was built or the context is in
        // only-config mode. Such keys are therefore missing from the shared result list.
        if (! CollectionUtils.isEmpty(structProjectInfoList) && ! structProjectConfigContext.isOnlyConfig()) {
            structInfoMap.put("structproject", structProjectInfoList);

            // 将封装的结构信息Map，放入返回集合
            structProjectConfigContext.getStructConfigResult().add(structInfoMap);
        }
    }
}
