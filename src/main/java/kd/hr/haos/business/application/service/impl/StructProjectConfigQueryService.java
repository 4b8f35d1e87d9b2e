/*
 * Base class for the strategies in a chain of responsibility that builds structure project
 * configuration for one entity type. invokeStructConfigChain runs the subclass's buildStructConfig
 * and passes control to the next strategy only when that call returns true. Each instance takes
 * its params from the shared context at construction. It provides helpers to turn structure
 * project records into plain maps, to pick and cache the projects of a classification, and to map
 * a value between two parallel lists by position.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;

public abstract class StructProjectConfigQueryService implements StructProjectConstants {

    protected static final Log logger = LogFactory.getLog(StructProjectConfigQueryService.class);

    protected StructProjectConfigContext structProjectConfigContext;

    protected String entityType;

    protected StructProjectConfigQueryService nextConfigQueryService;

    protected Map<String, Object> params;

    /**
     * Per-instance cache keyed by "classification id-flag", for example "1001-false". Empty
     * results are never reused, because an empty entry is recomputed on every call.
     */
    private Map<String, List<DynamicObject>> structProjectCache = new ConcurrentHashMap<>(16);

    public StructProjectConfigQueryService(StructProjectConfigContext structProjectConfigContext, String entityType) {
        this.structProjectConfigContext = structProjectConfigContext;
        this.entityType = entityType;
        // The params are null when entityType is not a key of the context's map.
        // getStructProjectMapByEntityType reads params, so callers must pass a listed type.
        this.params = structProjectConfigContext.getEntityTypeParamMap().get(entityType);
    }

    public void setNextConfigQueryService(StructProjectConfigQueryService nextConfigQueryService) {
        this.nextConfigQueryService = nextConfigQueryService;
    }

    /**
     * Recursive: the chain stops at the first strategy that returns false, or at the last one.
     */
    protected void invokeStructConfigChain() {
        boolean isContinue = buildStructConfig();
        logger.info("StructProjectConfigQueryService invokeStructConfigChain isContinue : {}", isContinue);
        if (nextConfigQueryService != null && isContinue) {
            nextConfigQueryService.invokeStructConfigChain();
        }
    }

    /**
     * @return if need invoke next config svc
     */
    protected abstract boolean buildStructConfig();

    /**
     * Returns null rather than an empty list for a null or empty input, so callers must handle
     * null. The record's issyspreset is stored as "structprojissyspreset", and the classification
     * is stored as its id.
     */
    protected List<Map<String, Object>> buildStructProjectInfo(List<DynamicObject> structProjectList) {
        if (CollectionUtils.isEmpty(structProjectList)) {
            return null;
        }
        List<Map<String, Object>> structProjectInfoList = Lists.newArrayListWithCapacity(structProjectList.size());
        for (DynamicObject structProjectInfo : structProjectList) {
            Map<String, Object> structProjectInfoMap = Maps.newHashMapWithExpectedSize(16);
            structProjectInfoMap.put("id", structProjectInfo.get("id"));
            structProjectInfoMap.put("name", structProjectInfo.getString("name"));
            structProjectInfoMap.put("number", structProjectInfo.getString("number"));
            structProjectInfoMap.put("enable", structProjectInfo.getString("enable"));
            long otClassifyId = structProjectInfo.getLong("otclassify.id");
            structProjectInfoMap.put("otclassify", otClassifyId);
            structProjectInfoMap.put("structprojissyspreset", structProjectInfo.get("issyspreset"));
            structProjectInfoMap.put("istoallareas", structProjectInfo.get("istoallareas"));

            structProjectInfoList.add(structProjectInfoMap);
        }
        return structProjectInfoList;
    }

    protected List<DynamicObject> getStructProjectMapByEntityType(Long otClassify) {
        if (otClassify == null) {
            return Lists.newArrayListWithExpectedSize(16);
        }
        // The param must be a Boolean when present. A non-Boolean value fails the cast, and a key
        // mapped to null fails on unboxing.
        boolean needToAllAreas = (boolean) params.getOrDefault("needToAllAreasStructProject", false);
        String cacheKey = otClassify + "-" +  needToAllAreas;
        List<DynamicObject> structProjectInfos = structProjectCache.getOrDefault(cacheKey, new ArrayList<>());
        // A cached empty list, or no entry at all, triggers a new lookup in the context's grouped
        // projects.
        if (CollectionUtils.isEmpty(structProjectInfos)) {
            Map<Long, List<DynamicObject>> otClassifyStructProjectMap = structProjectConfigContext.getOtClassifyStructProjectMap();
            List<DynamicObject> structProjectInfoFromDB = otClassifyStructProjectMap.get(otClassify);
            if (CollectionUtils.isEmpty(structProjectInfoFromDB)) {
                return Lists.newArrayListWithExpectedSize(16);
            }
            // Example: with the flag false and an entity type other than the three listed, a
            // bucket of three projects where only one has istoallareas true yields a one-element
            // list. With the flag true, or for any of the three listed types, the whole bucket is
            // kept.
            if (!needToAllAreas
                    && !"haos_structproject".equals(entityType)
                    && !"haos_structure".equals(entityType)
                    && !"haos_structorgdetail".equals(entityType)) {
                structProjectInfos = structProjectInfoFromDB.stream()
                        .filter(structProjectInfo -> structProjectInfo.getBoolean("istoallareas"))
                        .collect(Collectors.toList());
            }else {
                // to all
                structProjectInfos = structProjectInfoFromDB;
            }

            structProjectCache.put(cacheKey, structProjectInfos);
        }
        return structProjectInfos;
    }

    /**
     * Example: with fromParams ["a","b"], targetParams ["x","y"] and param "b", indexOf gives 1
     * and the method returns "y". It returns "" when either list is empty, when the sizes differ
     * or when param is absent. With duplicate entries, the first match wins.
     */
    protected String getPropKeyOrBaseDataType(String param, List<String> fromParams, List<String> targetParams) {
        if (CollectionUtils.isEmpty(fromParams) || CollectionUtils.isEmpty(targetParams) || fromParams.size() != targetParams.size()){
            return "";
        }
        int i = fromParams.indexOf(param);
        if(i >= 0){
            return targetParams.get(i);
        }
        return "";
    }

}
