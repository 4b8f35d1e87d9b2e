/*
 * Assembles structure project configuration for a set of entity types by running one chain of
 * strategy objects per type. The constructor queries everything up front. It loads comma-separated
 * entity lists for two config param keys into a static map. It also loads the structure config
 * records for the requested types and all structure projects, grouped by classification id.
 * doGetStructConfigInfo then builds a default → empty → base-data-type chain for each type and
 * invokes it. Each strategy reads this context's maps and flags back through the getters, and
 * getStructConfigResult exposes a single list shared by all of them.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.common.service.impl.OdcConfigParamRepository;
import kd.hr.haos.business.domain.structproject.service.IStructConfigService;
import kd.hr.haos.business.domain.structproject.service.impl.StructConfigServiceImpl;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class StructProjectConfigContext {

    private static final Log LOG = LogFactory.getLog(StructProjectConfigContext.class);

    // config param key - entity numbers from its comma separated value
    private static Map<String, List<String>> STRUCT_PROJECT_ENTITY = new NullableConcurrentHashMap<>(16, true);

    /**
     * Stays this empty map when no config record is found, so get returns null and the strategy
     * chain then receives a null config record.
     */
    private Map<String, DynamicObject> entityTypeDynMap = new ConcurrentHashMap<>(16);

    /**
     * Keyed by entity type number. Its key set selects which config records are queried, and its
     * entries decide which chains doGetStructConfigInfo runs.
     */
    private Map<String, Map<String, Object>> entityTypeParamMap;

    private Map<Long, List<DynamicObject>> otClassifyStructProjectMap;

    private List<Map<String, Object>> structConfigResult = Lists.newArrayListWithExpectedSize(16);

    private IStructConfigService structConfigService = new StructConfigServiceImpl();

    private StructProjectRepository structProjectRepository = StructProjectRepository.getInstance();

    private final boolean onlyConfig;

    /**
     * The two config param keys that prepareEntityData looks up, one query per key.
     */
    private final Set<String> entityTypeSet = Sets.newConcurrentHashSet(Arrays.asList(
            "adminorg",
            "projteam"
    ));

    /**
     * Both preparation steps run here, so constructing the context already queries the
     * repositories. entityTypeParamMap must not be null, because its key set is read immediately.
     */
    public StructProjectConfigContext(Map<String, Map<String, Object>> entityTypeParamMap, boolean onlyConfig) {
        this.entityTypeParamMap = entityTypeParamMap;
        this.onlyConfig = onlyConfig;
        prepareEntityData();
        prepareConfigData();
    }

    public StructProjectConfigContext(Map<String, Map<String, Object>> entityTypeParamMap) {
        this(entityTypeParamMap, false);
    }

    private void prepareEntityData() {
        entityTypeSet.forEach(entity -> {
            DynamicObject adminOrgF7 = OdcConfigParamRepository.getInstance().queryParamValueOfOdcConfigParam(entity);
            // The value is split on commas without trimming: "a,b" gives ["a", "b"], while "a, b"
            // gives ["a", " b"]. Arrays.asList returns a fixed-size list, so callers cannot add to
            // or remove from the stored lists.
            if (adminOrgF7 != null && HRStringUtils.isNotEmpty(adminOrgF7.getString("value"))){
                String[] adminOrgF7Entitys = adminOrgF7.getString("value").split(",");

                List<String> entityForAdminOrg = Arrays.asList(adminOrgF7Entitys);
                STRUCT_PROJECT_ENTITY.put(entity, entityForAdminOrg);
            } else {
                STRUCT_PROJECT_ENTITY.put(entity, Collections.emptyList());
            }
        });
    }


    private void prepareConfigData() {
        Set<String> entityTypes = entityTypeParamMap.keySet();
        String selectField = "entitytype, issyspreset, entryentity, entryentity.isallowmodify, entryentity.propkey, entryentity.otclassify, subentryentity.structproject, subentryentity.subentryissyspreset";
        DynamicObject[] structConfigInfoArr = structConfigService.queryStructConfigByEntityType(selectField, entityTypes);
        LOG.info("StructProjectConfigContext prepareConfigData structConfigInfoArr : {}", structConfigInfoArr);
        if (structConfigInfoArr.length != 0) {
            // Collectors.toMap throws IllegalStateException if two records share the same
            // entitytype.number, so at most one config record per entity type is expected.
            entityTypeDynMap = Arrays.stream(structConfigInfoArr).collect(Collectors.toMap(
                    structConfigInfo -> structConfigInfo.getString("entitytype.number"),
                    structConfigInfo -> structConfigInfo));
        }
        selectField = "id, name, number, otclassify, relyonstructproject, enable, issyspreset, istoallareas";
        DynamicObject[] structProjectArr = structProjectRepository.queryStructProjectByOtClassify(selectField, null);
        // otClassify-List<structProject>
        otClassifyStructProjectMap = Arrays.stream(structProjectArr).collect(Collectors.groupingBy(
                structProject -> structProject.getLong("otclassify.id")
        ));
        LOG.info("StructProjectConfigContext prepareConfigData structProjectArr : {}", structProjectArr);
    }

    /**
     * A new chain is built for every entity type. As a result, the per-instance caches in the
     * strategies are never shared between types.
     */
    public void doGetStructConfigInfo() {
        Set<Map.Entry<String, Map<String, Object>>> entityTypeParamEntries = entityTypeParamMap.entrySet();
        for (Map.Entry<String, Map<String, Object>> entityTypeParamEntry : entityTypeParamEntries) {
            String entityType = entityTypeParamEntry.getKey();
            DynamicObject structConfigInfo = entityTypeDynMap.get(entityType);
            StructProjectConfigQueryService structProjectConfigQueryService = getConfigQueryService(entityType, structConfigInfo);
            structProjectConfigQueryService.invokeStructConfigChain();
        }
    }

    /**
     * Only the head of the chain, the default strategy, receives the config record, which may be
     * null. The other two strategies get only the context and the entity type. The returned head
     * runs the empty strategy and then the base-data-type strategy only while each step asks to
     * continue.
     */
    public StructProjectConfigQueryService getConfigQueryService(String entityType, DynamicObject structConfigInfo) {
        StructConfigDefaultStrategy structConfigDefaultStrategy = new StructConfigDefaultStrategy(
                this,
                entityType
        );
        structConfigDefaultStrategy.setStructConfigInfo(structConfigInfo);

        StructConfigEmptyStrategy structConfigEmptyStrategy = new StructConfigEmptyStrategy(this, entityType);

        StructConfigBaseDataTypeStrategy structConfigBaseDataTypeStrategy = new StructConfigBaseDataTypeStrategy(this, entityType);

        structConfigDefaultStrategy.setNextConfigQueryService(structConfigEmptyStrategy);
        structConfigEmptyStrategy.setNextConfigQueryService(structConfigBaseDataTypeStrategy);
        return structConfigDefaultStrategy;
    }


    public Map<String, Map<String, Object>> getEntityTypeParamMap() {
        return entityTypeParamMap;
    }

    public Map<Long, List<DynamicObject>> getOtClassifyStructProjectMap() {
        return otClassifyStructProjectMap;
    }

    public List<Map<String, Object>> getStructConfigResult() {
        return structConfigResult;
    }

    public Map<String, List<String>> getStructEntityMapper(){
        return STRUCT_PROJECT_ENTITY;
    }

    public boolean isOnlyConfig() {
        return onlyConfig;
    }

}
