/*
 * Builds lookup tables that turn imported number or name text into record ids for staffing
 * entries, and builds plain value lists of positions, jobs and labour relation types.
 * buildMultiVsPropValueMap walks the keys of the source map and picks a data source by each key's
 * prefix. Each record it fetches goes through putPropValueMap into resultMap, whose slot 0 is
 * keyed by number and slot 1 by name. numberSet and nameSet remember every key ever produced, so a
 * key produced twice is dropped from its map instead of pointing at one of several ids.
 * getHasPermJobInfo and getMultiNumberAndNameList stand apart and touch none of this instance
 * state.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.infrastructure.client.person.LaborRelTypeRepository;
import kd.hr.haos.business.infrastructure.client.position.HaosPositionQueryService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人力盘点导入处理帮助类
 */
public class StaffEntryImportHelper implements OrgStaffConstants{
    /**
     * 导入字段及其需要被导入的值
     */
    private  Map<String, List<ImportEntryData>> source = new ConcurrentHashMap<>(16);
    /**
     * 存储数据前缀+编号
     */
    private Set<String> numberSet = ConcurrentHashMap.newKeySet();
    /**
     * 存储数据前缀+名称
     */
    private Set<String> nameSet = ConcurrentHashMap.newKeySet();

    /**
     * Supplies the extension dimension records and their prefixes for the branch of
     * buildMultiVsPropValueMap that handles prefixes other than c, d and e.
     */
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * 人力盘点导入处理帮助类构造器
     * @param source key为实体+字段 例如：“dutyOrgEntry.dutyorg”，list是对应的字段需要被导入的值
     */
    public StaffEntryImportHelper(Map<String, List<ImportEntryData>> source, IDataModel dataModel) {
        // resultMap already holds a two-slot array here, because field initializers run before the
        // constructor body wherever they sit in the class; slot 0 takes number keys and slot 1
        // takes name keys.
        resultMap[0] = Maps.newHashMapWithExpectedSize(16);
        resultMap[1] = Maps.newHashMapWithExpectedSize(16);
        // Replaces the empty map set at the field. Only this map's keys are ever read, to choose
        // which data sources to load.
        this.source = source;
    }

    /**
     * Raw array created unchecked, since Java cannot create arrays of a parameterized type. Each
     * slot maps a key string to a two-entry map of importprop and id.
     */
    Map<String, Map<String, Object>>[] resultMap = new HashMap[2];


    /**
     * 构建导入值映射，结构为：
     * [0]: {字段前缀+编码 : {"importprop":"id", "id":导入值的id}}
     * [1]: {字段前缀+名称 : {"importprop":"id", "id":导入值的id}}
     * 重复的key会被移除
     */
    public Map<String, Map<String, Object>>[] buildMultiVsPropValueMap(List<Long> orgIdList, List<Long> adminOrgIds) {
        // With no admin orgs a zero-length array is returned instead of resultMap, so callers must
        // check the length before reading slot 0 or 1. The check comes before any prefix is looked
        // at, so job and dimension imports get nothing either.
        if(CollectionUtils.isEmpty(adminOrgIds)){
            return new HashMap[0];
        }
        Set<Map.Entry<String, List<ImportEntryData>>> entries = source.entrySet();
        for (Map.Entry<String, List<ImportEntryData>> entry : entries) {
            // Each source key yields one prefix, and each prefix triggers a fresh query. Two keys
            // with the same prefix would load the same records twice, and the duplicate rule would
            // then remove all of them.
            String prefix = StaffExtEntryHelper.getPrefix(entry.getKey());
            if (HRStringUtils.equals(prefix, "c")) {
                List<DynamicObject> positionList = HaosPositionQueryService.queryPositionUnderAdminorg(adminOrgIds);
                for (DynamicObject positionData : positionList) {
                    // Positions are keyed with their admin org id in front, so one position number
                    // under two admin orgs is not a duplicate: admin org 1001 with number P01
                    // gives key 1001cP01.
                    long adminOrgBoId = positionData.getLong("adminorg.id");
                    long positionId = positionData.getLong("id");
                    // Rows with id 0 are skipped and never enter the maps.
                    if(positionId != 0){
                        putPropValueMap(adminOrgBoId,positionData,positionId,"c");
                    }


                }

            }
            else if (HRStringUtils.equals(prefix, "d")) {
                // Jobs come from the hbjm job service through HRMServiceHelper and are filtered by
                // orgIdList, not adminOrgIds. The result is cast straight to a DynamicObject
                // array.
                DynamicObject[] jobDyns = (DynamicObject[])HRMServiceHelper.
                        invokeHRMPService("hbjm", "IHBJMJobService",
                                "getJobInfoByOrgIds", new Object[]{orgIdList});
                for (DynamicObject jobDyn : jobDyns) {
                    long jobId = jobDyn.getLong("id");
                    // Job keys carry no org part: number J01 gives dJ01, so two jobs sharing a
                    // number remove each other.
                    putPropValueMap(jobDyn,jobId,"d");
                }
            }
            else if (HRStringUtils.equals(prefix, "e")) {
                // Only labour relation types whose enable value is 1 are loaded for matching.
                QFilter enableFilter = new QFilter("enable", "=", "1");
                // 用工关系(可显示）
                DynamicObject[] laborRelTypeDyns =  LaborRelTypeRepository.getInstance()
                        .queryOriginalArray( "id, name, number", new QFilter[]{enableFilter});
                for (DynamicObject laborRelTypeDyn : laborRelTypeDyns) {
                    long laborRelTypeId = laborRelTypeDyn.getLong("id");
                    putPropValueMap(laborRelTypeDyn, laborRelTypeId,"e");
                }

            } else {
                //维度处理
                for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                    // Each configured extension dimension is turned into its prefix, and only
                    // those whose prefix equals the source key's prefix are loaded.
                    String extPrefix = staffExtEntryHelper.getExtDimPrefix(extDim.getString("staffdimension"));
                    if (HRStringUtils.equals(prefix,extPrefix)) {
                        //判断维度是否为灵活维度
                        if(StaffExtEntryHelper.isFlexDim(prefix)&&extDim.getBoolean("iscombdim")){
                            //获取灵活维度高级设置中的多维度
                            DynamicObjectCollection mulbasedata =
                                    extDim.getDynamicObjectCollection("combdim");
                            for (DynamicObject bd: mulbasedata) {
                                // Each combination member is queried on its own, from the base
                                // data entity it names, under that entity's current-version
                                // filter.
                                DynamicObject singleDim = bd.getDynamicObject("fbasedataid");

                                String entity = singleDim.getDynamicObject("basedata").getString("number");
                                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
                                DynamicObject[] extDyns =hrBaseServiceHelper.queryOriginalArray("id,name,number", new QFilter[]{getExtDimQfilter(entity) });
                                // 如果多维度维度为岗位/职务/用工关系转换为字母的对应前缀
                                String dimension = singleDim.getString("staffdimension");
                                String subExtPrefix = "";
                                // A member whose dimension is position, job or laborreltype reuses
                                // the fixed prefix c, d or e, so its keys share one key space with
                                // the records loaded for those prefixes directly. Every other
                                // dimension gets its prefix from StaffExtEntryHelper.
                                switch (dimension) {
                                    case "position":
                                        subExtPrefix = "c";
                                        break;
                                    case "job":
                                        subExtPrefix = "d";
                                        break;
                                    case "laborreltype":
                                        subExtPrefix = "e";
                                        break;
                                    default:
                                        subExtPrefix = staffExtEntryHelper.getExtDimPrefix(dimension);
                                }
                                for (DynamicObject extDyn : extDyns) {
                                    long extDynId = extDyn.getLong("id");
                                    // Combination members always use the overload without an admin
                                    // org id, even for positions, so a position key here looks
                                    // like cP01 rather than 1001cP01.
                                    putPropValueMap(extDyn,extDynId,subExtPrefix);
                                }
                            }
                        }else{//单维度情况

                            // A single dimension reads all rows of its base data entity under the
                            // current-version filter and keys them with the dimension's own
                            // prefix.
                            String entity = extDim.getDynamicObject("basedata").getString("number");
                            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
                            DynamicObject[] extDyns =hrBaseServiceHelper.queryOriginalArray("id,name,number", new QFilter[]{getExtDimQfilter(entity) });
                            for (DynamicObject extDyn : extDyns) {
                                long extDynId = extDyn.getLong("id");
                                putPropValueMap(extDyn,extDynId,extPrefix);
                            }
                        }
                    }
                }

            }
        }
        // Returns the same array object on every call. It holds whatever earlier calls on this
        // instance added or removed, and a repeat call finds every key already in numberSet and
        // nameSet.
        return resultMap;
    }

    /**
     * Chooses the row filter for a base data entity. Job levels and job grades filter on
     * iscurrentversion through their scheme reference. Other entities filter on their own
     * iscurrentversion field when their metadata has one, and all remaining entities get 1 = 1,
     * which keeps every row.
     */
    private QFilter getExtDimQfilter(String entity) {
        if (HRStringUtils.equals("hbjm_joblevelhr", entity)) {
            return new QFilter("joblevelscm.iscurrentversion", "=","1");
        }else if (HRStringUtils.equals("hbjm_jobgradehr", entity)) {
            return new QFilter("jobgradescm.iscurrentversion", "=","1");
        }else {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entity);
            if (entityType.getAllFields().containsKey("iscurrentversion")) {
                return new QFilter("iscurrentversion", "=","1");
            }
        }
        return new QFilter("1", "=",1);
    }

    /**
     * 以（业务单元id+字段前缀+编码/名称）为key存放导入值
     */
    private void putPropValueMap(Long adminOrgBoId,Object data, long keyFieldId, String prefix){
        //将（业务实体所属信息+字段前缀+数据编码/名称） 作为key放到各自的map中
        String number = getValueFromData(data, "number");
        String name = getValueFromData(data, "name");
        // String concatenation turns a null number or name into the text null, so two such rows
        // share a key such as 1001cnull and remove each other.
        String numberKey = adminOrgBoId + prefix +number;
        String nameKey = adminOrgBoId +prefix +name;
        //根据编码和名称存放map
        putMultiPropValueMap(keyFieldId, numberKey, nameKey);
    }

    private void putPropValueMap(Object data, long keyFieldId, String prefix){
        //将（字段前缀+数据编码/名称） 作为key放到各自的map中
        String number = getValueFromData(data, "number");
        String name = getValueFromData(data, "name");
        // The key is just the prefix followed by the text: prefix e and name Full time give eFull
        // time.
        String numberKey = prefix +number;
        String nameKey = prefix +name;
        //根据编码和名称存放map
        putMultiPropValueMap(keyFieldId, numberKey, nameKey);
    }

    /**
     * 从Map或动态对象中取出值
     */
    private String getValueFromData(Object data, String fieldName) {
        // A map value is read by raw key and cast to String, so a non-String value throws
        // ClassCastException. Anything that is neither a Map nor a DynamicObject yields an empty
        // string.
        if(data instanceof Map){
            return (String)((Map)data).get(fieldName);
        }else if(data instanceof DynamicObject){
            return  ((DynamicObject)data).getString(fieldName);
        }
        return "";
    }

    /**
     * 根据编码和名称存放map
     */
    private void putMultiPropValueMap(long keyFieldId, String numberKey, String nameKey) {
        // One value map is built per record, and the same instance is stored under both the number
        // key and the name key.
        Map<String, Object> multiPropValueMap = Maps.newHashMapWithExpectedSize(2);
        multiPropValueMap.put("importprop", "id");
        multiPropValueMap.put("id", keyFieldId);
        // 重复数据去掉
        if(numberSet.add(numberKey)){
            resultMap[0].put(numberKey,multiPropValueMap);
        }else{
            resultMap[0].remove(numberKey);
        }
        // Names follow the same rule on their own, so a record can stay matchable by number while
        // its name is dropped as a duplicate.
        if (nameSet.add(nameKey)) {
            resultMap[1].put(nameKey,multiPropValueMap);
        }else{
            resultMap[1].remove(nameKey);
        }

    }

    /**
     * 获取有权限的职务编码和名称
     */
    public Map<String,List<String>> getHasPermJobInfo(List<Long> orgIdList) {
        // Makes the same job service call as the d branch above, filtered by orgIdList.
        DynamicObject[] hasPermJobDyns = (DynamicObject[])HRMServiceHelper.
                invokeHRMPService("hbjm", "IHBJMJobService",
                        "getJobInfoByOrgIds", new Object[]{orgIdList});
        Map<String, List<String>>importTypeVsValueListMap = Maps.newHashMapWithExpectedSize(16);
        List<String> nameList = Lists.newArrayListWithExpectedSize(16);
        List<String> numberList = Lists.newArrayListWithExpectedSize(16);
        // The two lists are filled side by side, so index i in the number list and in the name
        // list belong to the same job. Duplicates are kept.
        for(DynamicObject jobDyn : hasPermJobDyns){
            String number = jobDyn.getString("number");
            numberList.add(number);
            String name = jobDyn.getString("name");
            nameList.add(name);
        }
        importTypeVsValueListMap.put("number",numberList);
        importTypeVsValueListMap.put("name",nameList);
        return importTypeVsValueListMap;

    }

    /**
     * Builds bundles keyed prefix, then import type, then list kind: c holds positions under
     * adminOrgIds, d holds all jobs, and e holds labour relation types whether enabled or not.
     * Positions get only an allInfo list, while jobs and labour relation types also get an
     * enableInfo list.
     */
    public  Map<String, Map<String, Map<String,List<String>>>> getMultiNumberAndNameList(List<Long> adminOrgIds){
        List<DynamicObject> positionList = HaosPositionQueryService.queryPositionUnderAdminorg(adminOrgIds);
        Map<String, Map<String, Map<String,List<String>>>>
                prefixVsImportTypeVsValueList =  Maps.newHashMapWithExpectedSize(16);
        Map<String, Map<String,List<String>>>importTypeVsValueListMap =  Maps.newHashMapWithExpectedSize(16);
        List<String> posNameList = Lists.newArrayListWithExpectedSize(16);
        List<String> posNumberList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject positionData : positionList) {
            String name = positionData.getString("name");
            String number = positionData.getString("number");
            posNameList.add(name);
            posNumberList.add(number);
        }
        Map<String, List<String>>nameMap = Maps.newHashMapWithExpectedSize(2);
        nameMap.put("allInfo",posNameList);
        importTypeVsValueListMap.put("name",nameMap);
        Map<String, List<String>>numberMap = Maps.newHashMapWithExpectedSize(2);
        numberMap.put("allInfo",posNumberList);
        importTypeVsValueListMap.put("number",numberMap);
        prefixVsImportTypeVsValueList.put("c",importTypeVsValueListMap);

        //职务数据
        DynamicObject[] jobDyns = (DynamicObject[])HRMServiceHelper.
                invokeHRMPService("hbjm", "IHBJMJobService",
                        "getAllJobInfo", new Object[]{});
        // Jobs here come from getAllJobInfo with no org filter, unlike getHasPermJobInfo.
        putPrefixVsValueListMap(prefixVsImportTypeVsValueList, jobDyns,"d");
        // 用工关系
        QFilter enableFilter = new QFilter("enable", "in", new String[]{"1", "0"});
        DynamicObject[] laborRelTypeDyns =  LaborRelTypeRepository.getInstance()
                .queryOriginalArray( "id, enable, name, number", new QFilter[]{enableFilter});
        putPrefixVsValueListMap(prefixVsImportTypeVsValueList,laborRelTypeDyns,"e");
        return prefixVsImportTypeVsValueList;
    }

    private void putPrefixVsValueListMap(Map<String, Map<String, Map<String, List<String>>>> prefixVsImportTypeVsValueList,
                                         DynamicObject[] dyns,String prefix) {
        Map<String, Map<String, List<String>>> importTypeVsValueList =
                Maps.newHashMapWithExpectedSize(16);
        List<String> nameList = Lists.newArrayListWithExpectedSize(16);
        List<String> numberList = Lists.newArrayListWithExpectedSize(16);
        List<String> enableNameList = Lists.newArrayListWithExpectedSize(16);
        List<String> enableNumberList = Lists.newArrayListWithExpectedSize(16);
        for(DynamicObject dyn : dyns){
            String name = dyn.getString("name");
            String number = dyn.getString("number");
            nameList.add(name);
            numberList.add(number);
            String enable = dyn.getString("enable");
            // Only an enable value of exactly 1 adds the row to the enable lists. Any other value,
            // null included, leaves it in allInfo only.
            if(HRStringUtils.equals(enable, "1")){
                enableNameList.add(name);
                enableNumberList.add(number);
            }
        }
        // putMap serves numbers as well; it pairs any full list with its enabled subset under
        // allInfo and enableInfo.
        Map<String, List<String>>nameMap =  putMap(nameList, enableNameList);
        importTypeVsValueList.put("name",nameMap);
        Map<String, List<String>>numberMap =  putMap(numberList, enableNumberList);
        importTypeVsValueList.put("number",numberMap);
        // A later call with the same prefix replaces the earlier bundle.
        prefixVsImportTypeVsValueList.put(prefix,importTypeVsValueList);
    }

    private Map<String, List<String>> putMap(List<String> nameList, List<String> enableNameList) {
        Map<String, List<String>>nameMap =  Maps.newHashMapWithExpectedSize(2);
        nameMap.put("allInfo",nameList);
        nameMap.put("enableInfo",enableNameList);
        return nameMap;
    }

}
