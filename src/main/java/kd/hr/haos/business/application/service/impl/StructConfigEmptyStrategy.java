/*
 * Fallback step that handles the keys still left in "propKeySetDiff" by resolving each key's field
 * through the entity metadata. For base-data fields it picks structure projects from the field's
 * base entity. Org fields whose org function is "01" take the projects listed under classification
 * 1010 in the context map. Other base-data fields use the parent's getStructProjectByBaseDataType.
 * Each resolved key is removed from the shared set in place and written through
 * buildStructConfigResultMap, and the return value tells the chain whether any keys remain.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 分配单维护主数据结构项目空数据策略
 */
public class StructConfigEmptyStrategy extends StructConfigBaseDataTypeStrategy {
    private static final Log LOG = LogFactory.getLog(StructConfigEmptyStrategy.class);

    public StructConfigEmptyStrategy(StructProjectConfigContext structProjectConfigContext, String entityType) {
        super(structProjectConfigContext, entityType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean buildStructConfig() {
        // 未匹配到的字段
        Set<String> propKeySetDiff = (Set<String>) params.get("propKeySetDiff");
        // A null or empty set means the earlier strategies left nothing to resolve.
        if (CollectionUtils.isEmpty(propKeySetDiff)) {
            return true;
        }
        // 单独根据字段类型获取
        Iterator<String> iterator = propKeySetDiff.iterator();
        // Walking with an explicit iterator allows iterator.remove below without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            String propKey = iterator.next();
            // Blank keys stay in the set, so a set holding only a blank key still makes the method
            // return true.
            if (HRStringUtils.isEmpty(propKey)) {
                continue;
            }
            // 分类和结构项目key-value映射集合
            Map<Long, List<DynamicObject>> otClassifyStructProjectMap = structProjectConfigContext.getOtClassifyStructProjectMap();
            // 获取字段属性
            IDataEntityProperty property = getDynamicProperty(propKey);
            List<DynamicObject> structProjectList = Lists.newArrayListWithExpectedSize(16);
            String baseEntityId = "";
            if ((property instanceof BasedataProp) || (property instanceof MulBasedataProp)) {
                // With an empty classification map, every base-data key is skipped and stays in
                // the set, including keys that would use the base-data-type lookup.
                if (CollectionUtils.isEmpty(otClassifyStructProjectMap)) {
                    continue;
                }
                baseEntityId = (property instanceof BasedataProp) ?
                    ((BasedataProp) property).getBaseEntityId() : ((MulBasedataProp) property).getBaseEntityId();
                // The map must contain key 1010 here, because addAll of a null list throws
                // NullPointerException.
                if ((property instanceof OrgProp) && "01".equals(((OrgProp) property).getOrgFunc())) {
                    // 组织职能为01的组织字段取分类1010的结构项目
                    structProjectList.addAll(otClassifyStructProjectMap.get(1010L));
                } else {
                    // 否则按主数据类型获取
                    structProjectList = super.getStructProjectByBaseDataType(baseEntityId);
                }
            } else {
                continue;
            }
            // The key counts as handled once a project list has been chosen, even when that list
            // is empty.
            iterator.remove();
            super.buildStructConfigResultMap(propKey, baseEntityId, structProjectList);

        }
        // 如果propKeySetDiff集合不为空，继续下一个策略，否则 false 结束策略
        return !CollectionUtils.isEmpty(propKeySetDiff);
    }

    /**
     * Resolves a key of one to three dot-separated segments against the metadata of entityType. It
     * returns null for a blank key or an unknown field. A failure while loading the metadata is
     * rethrown as a RuntimeException that carries the entity name.
     */
    private IDataEntityProperty getDynamicProperty(String propKey) {
        if (HRStringUtils.isEmpty(propKey)) {
            return null;
        }
        MainEntityType dataEntityType = null;
        try {
            dataEntityType = MetadataServiceHelper.getDataEntityType(this.entityType);
            LOG.info("StructConfigEmptyStrategy getDynamicProperty:{}", this.entityType);
        } catch (Exception ex) {
            LOG.error("StructConfigEmptyStrategy entityType:{}", this.entityType, ex);
            throw new RuntimeException("StructConfigEmptyStrategy load metadata entityType:" + this.entityType + ","
                + ex.getMessage(), ex);
        }
        if (dataEntityType == null) {
            return null;
        }
        Map<String, IDataEntityProperty> entityMap = dataEntityType.getAllFields();
        // "org.number" splits into two segments and is resolved inside the base entity of field
        // org. A key with four or more segments falls through to a lookup of the whole key, which
        // normally finds nothing.
        if (propKey.contains(".")) {
            String[] propKeyArr = propKey.split("\\.");
            // split drops trailing empty strings, so "a." yields ["a"] and "." yields an empty
            // array; both end in this exception.
            if (propKeyArr.length < 2) {
                throw new KDBizException("can not find base data entity type!");
            }
            if (propKeyArr.length == 2) {
                return getTwoLevelDynamicProperty(propKeyArr, entityMap);
            }
            if (propKeyArr.length == 3) {
                return getThreeLevelDynamicProperty(propKeyArr, entityMap);
            }
        }
        return entityMap.get(propKey);
    }

    /**
     * Looks up the second segment among the base entity's fields for a BasedataProp, in the entry
     * row type for an EntryProp, or through getProperty on the base entity for a MulBasedataProp.
     * Any other first segment gives null.
     */
    private IDataEntityProperty getTwoLevelDynamicProperty(String[] propKeyArr,
                                                           Map<String, IDataEntityProperty> entityMap) {
        IDataEntityProperty property = entityMap.get(propKeyArr[0]);
        if (property instanceof BasedataProp) {
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            MainEntityType cascadeDataEntityType = MetadataServiceHelper.getDataEntityType(baseEntityId);
            Map<String, IDataEntityProperty> cascadePropertyMap = cascadeDataEntityType.getAllFields();
            return cascadePropertyMap.get(propKeyArr[1]);
        } else if (property instanceof EntryProp) {
            DynamicObjectType entryProperty = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            return entryProperty.getProperty(propKeyArr[1]);
        } else if (property instanceof MulBasedataProp) {
            String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
            MainEntityType cascadeDataEntityType = MetadataServiceHelper.getDataEntityType(baseEntityId);
            return cascadeDataEntityType.getProperty(propKeyArr[1]);
        }
        return null;
    }

    /**
     * Only base-data first segments are followed here, so entry fields yield null at three levels.
     */
    private IDataEntityProperty getThreeLevelDynamicProperty(String[] propKeyArr,
                                                             Map<String, IDataEntityProperty> entityMap) {
        IDataEntityProperty property = entityMap.get(propKeyArr[0]);
        if (property instanceof BasedataProp) {
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            MainEntityType cascadeDataEntityType = MetadataServiceHelper.getDataEntityType(baseEntityId);
            Map<String, IDataEntityProperty> cascadePropertyMap = getFieldsProperty(propKeyArr, cascadeDataEntityType);
            return cascadePropertyMap.get(propKeyArr[2]);
        } else if (property instanceof MulBasedataProp) {
            String baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
            MainEntityType cascadeDataEntityType = MetadataServiceHelper.getDataEntityType(baseEntityId);
            Map<String, IDataEntityProperty> cascadePropertyMap = getFieldsProperty(propKeyArr, cascadeDataEntityType);
            return cascadePropertyMap.get(propKeyArr[2]);
        }
        return null;
    }

    /**
     * For a QueryEntityType, the middle segment selects the fields of the joined entity of that
     * name. When no joined entity matches, the caller's get on the null map throws. For any other
     * type the middle segment is ignored and all fields of the base entity are returned.
     */
    private Map<String, IDataEntityProperty> getFieldsProperty(String[] propKeyArr,
                                                               MainEntityType cascadeDataEntityType) {
        if ((Object) cascadeDataEntityType instanceof QueryEntityType) {
            QueryEntityType queryEntityType = (QueryEntityType) (Object) cascadeDataEntityType;
            Map<String, Map<String, IDataEntityProperty>> enttiyPropertyMap = new HashMap<>(16);
            queryEntityType.getAllJoinEntityType().forEach(entityType -> {
                enttiyPropertyMap.put(entityType.getName(), entityType.getAllFields());
            });
            return enttiyPropertyMap.get(propKeyArr[1]);
        }
        return cascadeDataEntityType.getAllFields();
    }


}
