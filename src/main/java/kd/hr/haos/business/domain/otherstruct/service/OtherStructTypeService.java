/*
 * Maintains structure types and the records that depend on them. It maps types to entity numbers
 * through structure property configs, re-enables related org and structure rows, deletes dependent
 * data in cascade, and removes business rules and rule sets by number. Callers pass loaded type
 * objects. Results come back as maps or arrays, or the work is done as save and delete side
 * effects. deleteStructTypeData deletes the dependent rows before the types themselves, and it
 * throws if the type delete operation fails.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.domain.otherstruct.helper.QFilterHelper;
import kd.hr.haos.business.domain.otherstruct.helper.StructTypeHelper;
import kd.hr.haos.business.domain.otherstruct.util.StructErrorMsgUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OtherStructTypeService {

    private static final Log LOG = LogFactory.getLog(OtherStructTypeService.class);

    /**
     * Each static helper is bound to one entity and is shared by all instances and by the static
     * methods below.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_structtype");
    private static final HRBaseServiceHelper GBS_BIZ_RULE = new HRBaseServiceHelper("hrcs_bizrule");
    private static final HRBaseServiceHelper GBS_BIZ_RULE_LIBRARY = new HRBaseServiceHelper("hrcs_bizrulelibrary");
    private static final HRBaseServiceHelper OP_BIZ_RULE_SET = new HRBaseServiceHelper("bos_opbizruleset");
    private static final HRBaseServiceHelper BOS_ENTITY_OBJECT=new HRBaseServiceHelper("bos_entityobject");

    /**
     * Loads every haos_structproconfig that has at least one entry referencing one of the given
     * types, then maps each referenced otclassify id to a set of entity-type numbers. Every entry
     * of a matching config is walked, so ids outside the input can also appear as keys. A type
     * that no config references gets no key at all, and get returns null for it rather than an
     * empty set.
     */
    public Map<Long, Set<String>> getStructTypeIdMap(DynamicObject[] dataEntities) {

        List<Long> structTypeIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        Map<Long, Set<String>> structTypeIdForMetaMap = new HashMap<>();
        DynamicObject[] structProConfig = BusinessDataServiceHelper.load("haos_structproconfig",
                "id,entryentity,entitytype.id,entitytype.number,entryentity.otclassify",
                new QFilter("entryentity.otclassify.fbasedataid","in",structTypeIds).toArray());
        for (DynamicObject dynamicObject : structProConfig) {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryEntity) {
                DynamicObjectCollection otclassifyColletion = entryDy.getDynamicObjectCollection("otclassify");
                for (DynamicObject object : otclassifyColletion) {
                    DynamicObject baseData = object.getDynamicObject("fbasedataid");
                    // Entries whose classify reference is empty are skipped and never create a
                    // key.
                    if (baseData == null) {
                        continue;
                    }
                    long otClassifyId = baseData.getLong("id");
                    // The number is read from the config header, so every classify in one config
                    // maps to the same number; the HashSet drops repeats when several entries
                    // share a config.
                    String entityTypeNumber = dynamicObject.getString("entitytype.number");
                    structTypeIdForMetaMap.computeIfAbsent(otClassifyId, k -> new HashSet<>()).add(entityTypeNumber);
                }
            }
        }
        return structTypeIdForMetaMap;

    }

    /**
     * Works on the disable list only. haos_othadminorg and haos_structure rows whose otclassify is
     * one of those types get enable set to "1". A type with no org rows is appended to the
     * caller's enabling list, which is changed in place. Example: disable = [t1, t2] with org rows
     * only for t1 saves t1's rows and adds t2 to enabling.
     */
    public void processEnableStatus(List<DynamicObject> enabling, List<DynamicObject> disable) {
        QFilter qFilter = new QFilter("otclassify","in",disable.stream().map(data -> data.getLong("id")).collect(Collectors.toList()));

        DynamicObject[] structTypeOrgDyo = BusinessDataServiceHelper.load("haos_othadminorg",
                "id,otclassify.id otclassify,enable", qFilter.toArray());

        Map<Long, List<DynamicObject>> structTypeOrgDyoForMap = Arrays.stream(structTypeOrgDyo).collect(Collectors
                .groupingBy(data -> data.getLong("otclassify.id")));

        // The same otclassify filter is reused, so structure rows are matched by type id exactly
        // as the org rows are.
        DynamicObject[] structureData = BusinessDataServiceHelper.load("haos_structure","enable",qFilter.toArray());
        for (DynamicObject structureDatum : structureData) {
            structureDatum.set("enable","1");
        }
        List<DynamicObject> othOrgDyoList = new ArrayList<>();
        for (DynamicObject dynamicObject : disable) {
            if(structTypeOrgDyoForMap.containsKey(dynamicObject.getLong("id"))){
                List<DynamicObject> othOrgDyo = structTypeOrgDyoForMap.get(dynamicObject.getLong("id"));
                for (DynamicObject object : othOrgDyo) {
                    object.set("enable","1");
                    othOrgDyoList.add(object);
                }
            } else {
                enabling.add(dynamicObject);
            }
        }
        // Structure rows are saved separately and independently of the org rows, and only when at
        // least one was loaded.
        if (!othOrgDyoList.isEmpty()) {
            SaveServiceHelper.save(othOrgDyoList.toArray(new DynamicObject[0]));
        }
        if(structureData == null || structureData.length == 0){
            return;
        }
        SaveServiceHelper.save(structureData);
    }

    public DynamicObject[] queryData(String entityName, QFilter[] qFilter, String selectFields) {
        return BusinessDataServiceHelper.load(entityName, selectFields, qFilter);
    }

    /**
     * Reads the value stored under the entity's primary key. Only a JSONObject is copied, key by
     * key, with a null value stored as "". A missing key or any other value type yields an empty
     * map.
     */
    public Map<String, String> getChangeNameMap(Map<Object, Object> changNameForMap, DynamicObject dataEntity) {
        Object name = changNameForMap.get(dataEntity.getPkValue());

        Map<String,String> nameValuesForMap = new HashMap<>(3);
        if(name instanceof JSONObject) {
            for (Map.Entry<String, Object> multilingualName : ((JSONObject) name).entrySet()) {
                nameValuesForMap.put(multilingualName.getKey(),
                        multilingualName.getValue() == null ? "" : multilingualName.getValue().toString());
            }
        }
        return nameValuesForMap;
    }

    /**
     * Deletes, in order: haos_othadminorg, haos_structure and haos_adminorgstruct rows filtered by
     * otclassify, and haos_structproconfig rows whose entries reference the types. It then runs
     * the "delete" operation on the types and finally removes hies_diaetplconf rows tied to the
     * types' metadata ids.
     */
    public void deleteStructTypeData(DynamicObject[] dataEntities) {

        Set<Long> otClassifyId = Arrays.stream(dataEntities).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());

        QFilter otClassifyFilter = QFilterHelper.createOtClassifyFilter(otClassifyId);
        DynamicObject[] othOrgData = BusinessDataServiceHelper.load("haos_othadminorg","id",otClassifyFilter.toArray());

        DynamicObject[] structureData = BusinessDataServiceHelper.load("haos_structure","id",otClassifyFilter.toArray());
        DynamicObject[] othOrgStruct = BusinessDataServiceHelper.load("haos_adminorgstruct","id",otClassifyFilter.toArray());
        DynamicObject[] structProConfig = BusinessDataServiceHelper.load("haos_structproconfig","id",
                new QFilter("entryentity.otclassify.fbasedataid","in",otClassifyId).toArray());

        // Each dependent delete runs only when its query returned rows, so no delete is issued
        // with an empty id array.
        if(othOrgData.length > 0){
            Object[] ids = Arrays.stream(othOrgData).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("haos_othadminorg"), ids);
        }
        if(structureData.length > 0){
            Object[] ids = Arrays.stream(structureData).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("haos_structure"), ids);
        }
        if(othOrgStruct.length > 0){
            Object[] ids = Arrays.stream(othOrgStruct).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("haos_adminorgstruct"), ids);
        }
        if(structProConfig.length > 0){
            Object[] ids = Arrays.stream(structProConfig).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("haos_structproconfig"), ids);
        }

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");

        // The types are deleted through the entity's delete operation rather than by
        // DeleteServiceHelper. A failed result throws with the message built by
        // StructErrorMsgUtil.
        OperationResult result = new OperationServiceImpl().localInvokeOperation(
                "delete", dataEntities, operateOption);

        if (result != null && !result.isSuccess()) {
            throw new KDBizException(StructErrorMsgUtil.getErrorMsg(result));
        }

        // The template configs are removed only after the type delete has succeeded. They are
        // matched on queryentity.id against the metadata ids that StructTypeHelper derives from
        // the deleted types.
        List<String> metaIds = StructTypeHelper.splicingMetaDataEncoding(dataEntities);
        DynamicObject[] diaetplConfs = BusinessDataServiceHelper.load("hies_diaetplconf","id",
                new QFilter[] {new QFilter("queryentity.id","in",metaIds)});
        if(diaetplConfs != null && diaetplConfs.length > 0){
            Object[] ids = Arrays.stream(diaetplConfs).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("hies_diaetplconf"), ids);
        }
    }

    public DynamicObject[] getStructTypeDataById(List<Long> structTypeIds, String selectFields) {
        QFilter idFilter = QFilterHelper.createIdFilter(structTypeIds);
        return helper.load(selectFields, idFilter.toArray());
    }

    /**
     * Single-id overload; queryOriginalOne returns a plain query row rather than a loaded entity.
     */
    public DynamicObject getStructTypeDataById(Long structTypeIds, String selectFields) {
        QFilter idFilter = QFilterHelper.createIdFilter(structTypeIds);
        return helper.queryOriginalOne(selectFields,idFilter.toArray());

    }

    /**
     * Looks for a type other than pkId that has the given name, loading only its id.
     */
    public DynamicObject getStructTypeData(Object pkId, String localName) {
        QFilter filter = new QFilter("id", "!=", pkId).and("name", "=", localName);
        return BusinessDataServiceHelper.loadSingle("haos_structtype", "id", filter.toArray());
    }

    public DynamicObject getStructTypeData(Object pk) {
        return helper.loadOne(pk);
    }

    public DynamicObject getStructTypeDataById(Object pk, String selectFields) {
        return helper.queryOriginalOne(selectFields, pk);
    }

    /**
     * The ids are read from the queried rows, so selectFields must include id.
     */
    public static void deleteGbsBizRuleData(List<String> numbers, String selectFields){
        QFilter  qFilter  = new QFilter("number", "in",numbers);
        DynamicObject[] load = GBS_BIZ_RULE.queryOriginalArray(selectFields, qFilter.toArray());
        if(load.length > 0){
            Object[] ids = Arrays.stream(load).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(GBS_BIZ_RULE.getEntityName()), ids);
        }
    }

    public static void deleteGbsBizRuleLibraryData(List<String> numbers, String selectFields){
        QFilter  qFilter  = new QFilter("number", "in",numbers);
        DynamicObject[] load = GBS_BIZ_RULE_LIBRARY.queryOriginalArray(selectFields, qFilter.toArray());
        if(load.length > 0){
            Object[] ids = Arrays.stream(load).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(GBS_BIZ_RULE_LIBRARY.getEntityName()), ids);
        }
    }

    /**
     * The given numbers are matched as objecttype ids, and only rule sets whose opbizrule is
     * HRBizRuleValidateExt are deleted.
     */
    public static void deleteOpBizRuleSetData(Set<String> numbers, String selectFields){
        QFilter  qFilter  = new QFilter("objecttype.id", "in",numbers).and("opbizrule", "=", "HRBizRuleValidateExt");
        DynamicObject[] load = OP_BIZ_RULE_SET.queryOriginalArray(selectFields, qFilter.toArray());
        if(load.length > 0){
            Object[] ids = Arrays.stream(load).map(data -> data.get("id")).toArray();
            DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType(OP_BIZ_RULE_SET.getEntityName()), ids);
        }
    }

    /**
     * Static, because it uses only the static haos_structtype helper.
     */
    public static DynamicObjectCollection queryStructTypeByMetaNumSuffix(List<String> metaNumSuffix, String selectFields) {
        QFilter qFilter1 = new QFilter("metanumsuffix", "in", metaNumSuffix);
        return helper.queryOriginalCollection(selectFields, qFilter1.toArray());
    }

    public DynamicObject queryStructTypeDefaultData(String selectFields) {
        QFilter qFilter1 = new QFilter("number", "=", "1010_S");
        return helper.loadOne(selectFields, qFilter1.toArray());
    }
    /**
     * Loads full bos_entityobject rows by id with no field list.
     */
    public DynamicObject[] queryAllMetaData(List<String> allMetaNum) {
        return BOS_ENTITY_OBJECT.load(new QFilter[]{new QFilter("id", "in",allMetaNum)});
    }
}
