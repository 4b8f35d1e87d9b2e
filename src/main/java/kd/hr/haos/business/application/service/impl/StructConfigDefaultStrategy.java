/*
 * Builds structure-project settings for the requested property keys from the entry rows of the
 * record given to setStructConfigInfo. It is one step in a chain of strategies that share the
 * params map and the context. buildStructConfig reads "propkey" and "baseDataType" from params and
 * matches each key to the entry row with the same propkey. For every matched key it appends one
 * result map to the context's struct config result list. Keys that match no row, or that match a
 * row with neither sub-entries nor classifications, are left in "propKeySetDiff" for the next
 * strategy.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

/**
 * 分配单维护主数据结构项目默认策略
 */
public class StructConfigDefaultStrategy extends StructProjectConfigQueryService {
    private static final Log LOG = LogFactory.getLog(StructConfigDefaultStrategy.class);
    /**
     * Record whose "entryentity" rows are matched against the keys; while it is null, every key is
     * passed on unmatched.
     */
    private DynamicObject structConfigInfo;

    public StructConfigDefaultStrategy(StructProjectConfigContext structProjectConfigContext, String entityType) {
        super(structProjectConfigContext, entityType);
    }

    public void setStructConfigInfo(DynamicObject structConfigInfo) {
        this.structConfigInfo = structConfigInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean buildStructConfig() {
        // When the key list is null or empty, the method returns true without writing
        // "propKeySetDiff" at all.
        List<String> propKeys = (List<String>) params.get("propkey");
        LOG.info("StructConfigDefaultStrategy buildStructConfig propKeys : {}", propKeys);
        if (CollectionUtils.isEmpty(propKeys)) {
            return true;
        }
        // Starts as a copy of all requested keys; keys handled here are removed, leaving the ones
        // later strategies must resolve.
        Set<String> propKeySetDiff = new HashSet<>(propKeys);
        // With no record or no entry rows nothing can match, so the whole key set is handed on.
        if (this.structConfigInfo == null || CollectionUtils.isEmpty(this.structConfigInfo.getDynamicObjectCollection("entryentity"))) {
            params.put("propKeySetDiff", propKeySetDiff);
            return true;
        }
        // 主数据维度
        List<String> baseDataTypes = (List<String>) params.get("baseDataType");
        // 分配单分录数据
        DynamicObjectCollection entryEntities = this.structConfigInfo.getDynamicObjectCollection("entryentity");
        // 分配单的主数据字段和分录key-value映射
        Map<String, DynamicObject> propKeyEntryMap = entryEntities.stream().collect(Collectors.toMap(entry -> entry.getString("propkey"),
            entry -> entry, (entry1, entry2) -> entry1));
        // Keys both requested and configured: propKeys [a, b, c] with entry rows for b and d gives
        // {b}, and the diff set below becomes {a, c}. Rows with a duplicate propkey were collapsed
        // to the first one by the merge function above.
        Set<String> propKeySetIn = new HashSet<>(propKeys);
        propKeySetIn.retainAll(propKeyEntryMap.keySet());
        LOG.info("StructConfigDefaultStrategy buildStructConfig propKeySetIn : {}", propKeySetIn);
        // 从集合中删除已配置的字段
        propKeySetDiff.removeIf(propKeyEntryMap.keySet()::contains);
        for (String propKey : propKeySetIn) {
            DynamicObject structConfigEntryInfo = propKeyEntryMap.get(propKey);
            Map<String, Object> structInfoMap = Maps.newHashMapWithExpectedSize(16);
            structInfoMap.put("entitytype", entityType);
            // 是否可维护
            structInfoMap.put("allowmodify", structConfigEntryInfo.get("isallowmodify"));
            structInfoMap.put("propkey", propKey);
            // 获取这条key的主数据维度
            structInfoMap.put("baseDataType", this.getPropKeyOrBaseDataType(propKey, propKeys, baseDataTypes));

            // Classification ids come from the "otclassify" multi-select rows; the set drops
            // repeated ids.
            DynamicObjectCollection otClassifyList = structConfigEntryInfo.getDynamicObjectCollection("otclassify");
            Set<Long> otClassifies = otClassifyList.stream().map(otClassify -> otClassify.getLong("fbasedataid.id")).collect(Collectors.toSet());
            structInfoMap.put("otclassify", otClassifies);
            // 子分录数据
            DynamicObjectCollection subEntryEntity = structConfigEntryInfo.getDynamicObjectCollection("subentryentity");
            List<Map<String, Object>> structProjectInfoList = Lists.newArrayListWithCapacity(16);
            LOG.info("StructConfigDefaultStrategy buildStructConfig subEntryEntity : {}", subEntryEntity);
            // Sub-entry rows take precedence; projects are looked up by classification only when
            // the row has none.
            if(CollectionUtils.isEmpty(subEntryEntity)){
                // 按分类查询结构项目
                LOG.info("StructConfigDefaultStrategy buildStructConfig otClassifies : {}", otClassifies);
                if(CollectionUtils.isEmpty(otClassifies)){
                    // The key goes back into the diff set, yet a result map with an empty project
                    // list is still added below.
                    propKeySetDiff.add(propKey);
                }else{
                    // In config-only mode no projects are loaded, so the result keeps an empty
                    // project list.
                    if(!this.structProjectConfigContext.isOnlyConfig()){
                        for(Long otClassifyId : otClassifies){
                            List<DynamicObject> structProjectList = getStructProjectMapByEntityType(otClassifyId);
                            // The super call selects the parent's one-argument builder, not the
                            // two-argument method of this class.
                            List<Map<String, Object>> structProjectInfoListMap = super.buildStructProjectInfo(structProjectList);
                            LOG.info("StructConfigDefaultStrategy buildStructConfig structProjectInfoListMap : {}", structProjectInfoListMap);
                            if(!CollectionUtils.isEmpty(structProjectInfoListMap)){
                                structProjectInfoList.addAll(structProjectInfoListMap);
                            }
                        }
                    }
                }
            }else{
                // subEntryEntity is non-empty on this path, so the method below always returns a
                // list here.
                structProjectInfoList = this.buildStructProjectInfo(this.structProjectConfigContext, subEntryEntity);
            }
            LOG.info("StructConfigDefaultStrategy buildStructConfig structProjectInfoList : {}", structProjectInfoList);
            structInfoMap.put("structproject", structProjectInfoList);
            this.structProjectConfigContext.getStructConfigResult().add(structInfoMap);
        }
        // Returns true while any key is still unresolved so the chain continues; false ends it.
        params.put("propKeySetDiff", propKeySetDiff);
        // 如果propKeySetDiff集合不为空，继续下一个策略，否则 false 结束策略
        return !CollectionUtils.isEmpty(propKeySetDiff);
    }

    /**
     * Turns each sub-entry row into a map of its referenced structure project, or returns null for
     * a null or empty list. "issyspreset" is read from the row's own subentryissyspreset flag. The
     * project's own flag is kept separately under "structprojissyspreset".
     */
    protected List<Map<String, Object>> buildStructProjectInfo(StructProjectConfigContext structProjectConfigContext, List<DynamicObject> structProjectList) {
        if (CollectionUtils.isEmpty(structProjectList)) {
            return null;
        }
        List<Map<String, Object>> structProjectInfoList = Lists.newArrayListWithCapacity(structProjectList.size());
        for (DynamicObject structProjectInfo : structProjectList) {
            Map<String, Object> structProjectInfoMap = Maps.newHashMapWithExpectedSize(16);
            structProjectInfoMap.put("id", structProjectInfo.get("structproject.id"));
            structProjectInfoMap.put("name", structProjectInfo.getString("structproject.name"));
            structProjectInfoMap.put("number", structProjectInfo.getString("structproject.number"));
            structProjectInfoMap.put("enable", structProjectInfo.getString("structproject.enable"));
            // 系统预设取分录上的
            structProjectInfoMap.put("issyspreset", structProjectInfo.get("subentryissyspreset"));
            structProjectInfoMap.put("istoallareas", structProjectInfo.get("structproject.istoallareas"));

            long otClassifyId = structProjectInfo.getLong("structproject.otclassify.id");
            structProjectInfoMap.put("otclassify", otClassifyId);
            // 结构项目是否系统预设
            structProjectInfoMap.put("structprojissyspreset", structProjectInfo.get("structproject.issyspreset"));
            structProjectInfoList.add(structProjectInfoMap);
        }
        return structProjectInfoList;
    }

}
