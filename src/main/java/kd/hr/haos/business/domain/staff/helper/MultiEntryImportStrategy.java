/*
 * Validates and converts imported rows for a staffing form's sub-tables, where each row names a
 * use organization plus one key value. init reads the form model once and fills instance caches:
 * number and name lookup maps, valid use-organization and key pairs, all and enabled values per
 * prefix, permitted job values, and organization id to boid. validate runs each row through
 * required-field, membership, existence, permission, enable-state, duplicate, numeric and period
 * checks, and flex-dimension checks, and returns row number to message. assembleImportPropValue
 * then swaps each key value for cached data through resetImpropData, so init must run before both.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.common.service.impl.SystemParamHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.service.impl.StaffRepository;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Every lookup below reads instance fields filled by init, so an instance is only usable after
 * init has been called against the form that owns the import.
 */
public class MultiEntryImportStrategy extends AbStractStaffEntryImport {

    private static final Log LOG = LogFactory.getLog(MultiEntryImportStrategy.class);

    public MultiEntryImportStrategy() {
    }

    public MultiEntryImportStrategy(Map<String, List<ImportEntryData>> source, IFormView formView, BeforeImportEntryEventArgs event) {
        super(event, source, formView);
    }

    /**
     * Slot 0 serves lookups by "number" and slot 1 serves lookups by any other import property, as
     * resetImpropData picks them. Keys are prefix plus the imported value, with the
     * use-organization boid in front for non-flex "c" lookups. Both slots start null until init
     * replaces the array.
     */
    Map<String, Map<String, Object>>[] keyVsPropValueMapArray = new Map[2]; //[[number,data],[name,data]]
    //key是orgid,value是orgboid
    Map<Long, Long> adminOrgIdVsBoIdMap = new ConcurrentHashMap<>(16);
    //前缀 -> 导入属性 -> 全部/启用的值集合
    Map<String, Map<String, Map<String, List<String>>>> prefixVsImportTypeVsValueList = new ConcurrentHashMap<>(16);
    //导入属性 -> 有权限的职位值
    Map<String, List<String>> hasPermJobValueListMap = new ConcurrentHashMap<>(16);

    /**
     * Each entry is a use-organization number glued to a "c" key-field number with "POS_" removed.
     * For example, org "A01" with "POS_123" gives "A01123", which validate rebuilds from the row
     * to check the pair.
     */
    List<String> groupNumberList = Lists.newArrayListWithExpectedSize(16);

    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    @Override
    public void init() {
        super.init();
        //初始化数据
        DynamicObjectCollection useOrgEntryEntityCol = formView.getModel().getEntryEntity("bentryentity");
        //获取使用组织BoId集合
        List<Long> useOrgBoIdList = useOrgEntryEntityCol.stream().map(entryEntity -> entryEntity.getLong("buseorg.boid")).collect(Collectors.toList());
        StaffEntryImportHelper staffEntryImportHelper = new StaffEntryImportHelper(this.source, formView.getModel());
        // Only the header organization is passed, both here and for the job permission lookup
        // below.
        List<Long> orgIdList = Collections.singletonList(formView.getModel().getDataEntity().getLong("org.id"));
        //人员配置明细数据
        keyVsPropValueMapArray = staffEntryImportHelper.buildMultiVsPropValueMap(orgIdList, useOrgBoIdList);

        //使用组织编码+岗位编码（去掉“POS_”）的组合，用于校验岗位是否属于该使用组织
        for (DynamicObject useOrgEntryEntity : useOrgEntryEntityCol) {
            String useOrgNumber = useOrgEntryEntity.getString("buseorg.number");
            DynamicObjectCollection multiEntryCol = useOrgEntryEntity.getDynamicObjectCollection("centryentity");
            // Use-organization rows without a sub-collection add nothing to groupNumberList, so no
            // "c" value can validate against that organization.
            if (multiEntryCol == null) {
                continue;
            }
            for (DynamicObject multiEntry : multiEntryCol) {
                String keyFieldNumber = multiEntry.getString("c" + StaffEntryTempHelperEnum.getKeyFieldByPrefix("c") + ".number");
                // replaceAll treats "POS_" as a pattern and removes every occurrence, not only a
                // leading one.
                groupNumberList.add(useOrgNumber + keyFieldNumber.replaceAll("POS_", ""));
            }
        }

        // 按前缀、导入属性获取全部及启用的值
        prefixVsImportTypeVsValueList = staffEntryImportHelper.getMultiNumberAndNameList(useOrgBoIdList);
        // 有权限的职位值
        long orgId = formView.getModel().getDataEntity().getLong("org.id");
        hasPermJobValueListMap = staffEntryImportHelper.getHasPermJobInfo(Collections.singletonList(orgId));

        //key是orgid,value是orgboid
        for (DynamicObject useOrgEntryEntity : useOrgEntryEntityCol) {
            // Put order does not matter: a repeated organization id maps to the boid from its last
            // row.
            long useOrgId = useOrgEntryEntity.getLong("buseorg.id");
            long useOrgBoId = useOrgEntryEntity.getLong("buseorg.boid");
            this.adminOrgIdVsBoIdMap.put(useOrgId, useOrgBoId);
        }
    }

    @Override
    public void validAndTreatExcelDisplay() {
        // Adds nothing to the base behaviour.
        super.validAndTreatExcelDisplay();
    }

    @Override
    protected Map<Integer, String> validate(List<ImportEntryData> entryEntityImportDataList) {
        // Keyed by each row's own "rowNum" value rather than its list position. Rows that pass
        // every check get no entry.
        Map<Integer, String> indexVsMsgMap = Maps.newHashMapWithExpectedSize(entryEntityImportDataList.size());
        // The unity control flag is read once here and passed to unityControlModeValidate for
        // every row.
        DynamicObject dataEntity = formView.getModel().getDataEntity();
        //判断是否统一管控模式
        boolean unityControlMode = dataEntity.getBoolean("staffproject.unitycontrolmode");
        List<ImportEntryData> useOrgNotNullDataList = entryEntityImportDataList.stream().filter(data -> Objects.nonNull(data.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")))).collect(Collectors.toList());
        List<ImportEntryData> keyFieldNotNullDataList = entryEntityImportDataList.stream().filter(data -> Objects.nonNull(data.getData().getJSONObject(entryKeyField))).collect(Collectors.toList());
        String useOrgImportProp = "";
        String keyFieldImportProp = "";
        Map<String, List<String>> useOrgVsKeyFieldListMap = Maps.newHashMapWithExpectedSize(16);
        boolean isFlexDim = StaffExtEntryHelper.isFlexDim(prefix); // 是否编制自定义维度
        // The import property of the first row that has each column is taken for every row. When
        // no row has either column the grouping map stays empty.
        if (!CollectionUtils.isEmpty(useOrgNotNullDataList) && !CollectionUtils.isEmpty(keyFieldNotNullDataList)) {
            //默认取第一行的导入属性
            useOrgImportProp = useOrgNotNullDataList.get(0).getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")).getString("importprop");
            keyFieldImportProp = keyFieldNotNullDataList.get(0).getData().getJSONObject(entryKeyField).getString("importprop");

            // 检查使用组织与对应Key，是否重复
            //获取每个使用组织下的所有Key值
            String finalUseOrgImportProp = useOrgImportProp;
            // The lambdas below need effectively final copies of the two import properties.
            String finalKeyFieldImportProp = keyFieldImportProp;
            // 自定义维度
            if (isFlexDim) {
                // For flex dimensions the whole key-field object is serialized, so two rows count
                // as equal only when every dimension member matches.
                useOrgVsKeyFieldListMap = entryEntityImportDataList.stream()
                        .filter(importEntryData -> Objects.nonNull(importEntryData.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg"))))
                        .filter(importEntryData -> Objects.nonNull(importEntryData.getData().getJSONObject(entryKeyField)))
                        .collect(Collectors.groupingBy(importEntryData -> importEntryData.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")).getString(finalUseOrgImportProp),
                                Collectors.mapping(importData -> SerializationUtils.toJsonString(importData.getData().getJSONObject(entryKeyField)), Collectors.toList())));
            }
            // 非自定义维度
            else {
                // Groups key values by use-organization value. For example, rows (O1,P1), (O1,P1),
                // (O2,P1) give {O1:[P1,P1], O2:[P1]}, which the duplicate check below reads.
                useOrgVsKeyFieldListMap = entryEntityImportDataList.stream()
                        .filter(importEntryData -> Objects.nonNull(importEntryData.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg"))))
                        .filter(importEntryData -> Objects.nonNull(importEntryData.getData().getJSONObject(entryKeyField)))
                        .collect(Collectors.groupingBy(importEntryData -> importEntryData.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")).getString(finalUseOrgImportProp),
                                Collectors.mapping(importData -> importData.getData().getJSONObject(entryKeyField).getString(finalKeyFieldImportProp), Collectors.toList())));
            }
        }

        // Each failing check stores its message and skips to the next row, so a row reports only
        // the first problem found by the checks that use continue.
        for (ImportEntryData importEntryData : entryEntityImportDataList) {
            StringBuilder errorMsg = new StringBuilder();
            JSONObject data = importEntryData.getData();
            Integer rowNum = data.getInteger("rowNum");
            // Rows failing the required check stop here, which lets the later steps read the
            // use-organization and key objects without null checks.
            if (!requiredFieldValidate(importEntryData, errorMsg)) {
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }
            String useOrgNumber = data.getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")).getString("number");

            // useOrgNumberList comes from the base class. An organization number outside it ends
            // the row's checks.
            if (!useOrgNumberList.contains(useOrgNumber)) {
                errorMsg.append(ResManager.loadKDString("使用组织编码填写不正确，请修改;", "MultiEntryImportStrategy_00", "hrmp-haos-business"));
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }
            // 取key字段的导入值
            String importPropValue;
            // Serializing the same way as the flex grouping above keeps the duplicate comparison
            // on matching strings.
            if (isFlexDim) {
                importPropValue = SerializationUtils.toJsonString(data.getJSONObject(entryKeyField));
            } else {
                importPropValue = data.getJSONObject(entryKeyField).getString(keyFieldImportProp);
            }

            //岗位、职位、用工关系类型
            if (Arrays.asList("c", "d", "e").contains(prefix)) {
                // A prefix or import property absent from the cache falls back to empty maps. That
                // gives an empty "allInfo" list, so every such row fails the existence check.
                Map<String, Map<String, List<String>>> importTypeVsValueListMap = prefixVsImportTypeVsValueList.getOrDefault(this.prefix, new HashMap<>());
                //获取该导入属性的值集合
                Map<String, List<String>> valueListMap = importTypeVsValueListMap.getOrDefault(keyFieldImportProp, new HashMap<>());

                // 判断编号/名称是否在数据库存在
                List<String> allValueList = valueListMap.getOrDefault("allInfo", new ArrayList<>());
                String keyFieldLocale = staffExtEntryHelper.getKeyFieldLocaleByPrefix(prefix);
                // Existence is checked against the unfiltered list first, so a disabled value is
                // reported as disabled rather than as wrong.
                if (!allValueList.contains(importPropValue)) {
                    errorMsg.append(String.format(ResManager.loadKDString("“%s”编码填写不正确，请修改；", "MultiEntryImportStrategy_03", "hrmp-haos-business"), keyFieldLocale));
                    indexVsMsgMap.put(rowNum, errorMsg.toString());
                    continue;
                }
                // 职位需在用户权限范围内
                List<String> hasPermValueList = hasPermJobValueListMap.get(keyFieldImportProp);
                // Only prefix "d" values must appear among the values the user has permission for.
                if (HRStringUtils.equals("d", prefix) && !hasPermValueList.contains(importPropValue)) {
                    errorMsg.append(ResManager.loadKDString("数据不在用户权限范围内，不允许导入;", "MultiEntryImportStrategy_01", "hrmp-haos-business"));
                    indexVsMsgMap.put(rowNum, errorMsg.toString());
                    continue;
                }

                // 组合key判断（使用组织编码+编码）
                String groupKey = useOrgNumber + importPropValue;
                // For "c" the value must belong to this use organization. With org "A01" and value
                // "123", "A01123" must be in groupNumberList.
                if (HRStringUtils.equals("c", prefix) && !groupNumberList.contains(groupKey)) {
                    errorMsg.append(String.format(ResManager.loadKDString("“%s”编码填写不正确，请修改；", "MultiEntryImportStrategy_03", "hrmp-haos-business"), keyFieldLocale));
                    indexVsMsgMap.put(rowNum, errorMsg.toString());
                    continue;
                }
                // 判断启用状态（岗位不校验）
                List<String> enableValueList = valueListMap.get("enableInfo");
                // "c" values skip the enable-state check; d and e must appear in "enableInfo".
                if (!HRStringUtils.equals("c", prefix) && !enableValueList.contains(importPropValue)) {
                    errorMsg.append(String.format(ResManager.loadKDString("“%s”已禁用，不允许导入；", "MultiEntryImportStrategy_02", "hrmp-haos-business"), keyFieldLocale));
                    indexVsMsgMap.put(rowNum, errorMsg.toString());
                    continue;
                }
            }
            // 判断使用组织与key，组合是否重复
            List<String> keyFieldList = useOrgVsKeyFieldListMap.get(useOrgNumber);
            // isRepeat needs two matches, so every row of a duplicated pair is flagged, not only
            // the later one.
            if (keyFieldList.contains(importPropValue) && isRepeat(keyFieldList, importPropValue)) {
                errorMsg.append(String.format(ResManager.loadKDString("同一使用组织下存在两行相同的数据[%s]，请修改;", "MultiEntryImportStrategy_04", "hrmp-haos-business"), importPropValue));
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }

            // 校验数值数据
            intValidator(errorMsg, data);
            // Numeric errors end the row's checks before the database and parameter lookups below.
            if (HRStringUtils.isNotEmpty(errorMsg.toString())) {
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }
            //是否存在启用或禁用的动态数据
            boolean existEnableOrDisableDyn = StaffRepository.getInstance().isExistEnableOrDisableDynById(dataEntity.getLong("id"));
            // The dynamic-data check and the past-month parameter are fetched per row, although
            // they depend only on the header.
            long orgId = dataEntity.getLong("org.id");
            Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
            // Period validation runs only when past months may not be modified and enable or
            // disable dynamic data already exists.
            if (!enableModify && existEnableOrDisableDyn) { //不允许修改历史月份时校验年月
                validatePastYearAndMonth(dataEntity, errorMsg, data);
            }
            unityControlModeValidate(unityControlMode, errorMsg, data);
            notStringControlValidate(errorMsg, data);
            // No continue here, so flex rows still go through the dimension checks. Because
            // errorMsg accumulates, a later put replaces this message with a longer one.
            if (HRStringUtils.isNotEmpty(errorMsg.toString())) {
                indexVsMsgMap.put(rowNum, errorMsg.toString());
            }

            // 字段校验结束后，对自定义维度做单独校验
            if (isFlexDim) {
                // 校验编制维度列
                String dimTypeImportProp = data.getJSONObject(entryDimTypeField).getString("importprop");
                // The dimension-type cell is read under its own import property and compared with
                // the same property of the prefix's dimension.
                String dimTypeImportValue = data.getJSONObject(entryDimTypeField).getString(dimTypeImportProp);
                // 填写的编制维度需与当前前缀对应的维度一致
                DynamicObject dim = staffExtEntryHelper.getDimByPrefix(prefix);
                if (!HRStringUtils.equals(dim.getString(dimTypeImportProp), dimTypeImportValue)) {
                    errorMsg.append(String.format(ResManager.loadKDString("编制维度填写不正确，请修改为“%s”；", "MultiEntryImportStrategy_08", "hrmp-haos-business"), dim.getString(dimTypeImportProp)));
                    indexVsMsgMap.put(rowNum, errorMsg.toString());
                    continue;
                }
                // 解析维度值
                if (HRStringUtils.isNotEmpty(importPropValue)) {
                    // The serialized key field parses back to a map whose keys are dimension
                    // names.
                    Map<String, Object> map = SerializationUtils.fromJsonString(importPropValue, Map.class);
                    // 校验填入的编制维度是否都在可填写范围内
                    Set<String> importFlexPropSet = map.keySet();
                    Set<String> allowFlexPropSet = new HashSet<>();
                    // A combined dimension allows the names of all its member dimensions. A single
                    // dimension allows only its own name.
                    if (dim.getBoolean("iscombdim")) {
                        DynamicObjectCollection mulbasedata = dim.getDynamicObjectCollection("combdim");
                        for (DynamicObject bd : mulbasedata) {
                            DynamicObject singleDim = bd.getDynamicObject("fbasedataid");
                            String basedataname = singleDim.getString("name");
                            allowFlexPropSet.add(basedataname);
                        }
                    }
                    // 单人力基础维度
                    else {
                        String basedataname = dim.getString("name");
                        allowFlexPropSet.add(basedataname);
                    }
                    // 找出导入值集与可填写值集间的差集
                    importFlexPropSet.removeAll(allowFlexPropSet);
                    // removeAll leaves only the imported names outside the allowed set. For
                    // example, imported {A,B} with allowed {A} reports "B". It changes only the
                    // freshly parsed map.
                    if (importFlexPropSet.size() > 0) {
                        // 提示差集中所有不在可填值域的维度
                        String notAllowFlexProp = String.join("，", importFlexPropSet);
                        String allowFlexProp = String.join("，", allowFlexPropSet);
                        errorMsg.append(String.format(ResManager.loadKDString("填写的维度“%1$s”不在编制维度可填写范围内，可填的维度值为“%2$s”；", "MultiEntryImportStrategy_09", "hrmp-haos-business"), notAllowFlexProp, allowFlexProp));
                        indexVsMsgMap.put(rowNum, errorMsg.toString());
                    }
                }
            }
        }
        return indexVsMsgMap;
    }

    /**
     * 判断同一使用组织下所填值是否重复
     */
    private boolean isRepeat(List<String> keyFieldList, String importPropValue) {
        // Returns as soon as a second equal value is seen, so a single occurrence or an absent
        // value gives false.
        int count = 0;
        for (String keyField : keyFieldList) {
            if (HRStringUtils.equals(keyField, importPropValue)) {
                count++;
                if (count > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void assembleImportPropValue() {
        // Base assembly runs before the per-entry conversion of key values.
        super.assembleImportPropValue();
        LOG.info("编制维度导入start");
        Set<Map.Entry<String, List<ImportEntryData>>> entries = source.entrySet();
        for (Map.Entry<String, List<ImportEntryData>> entry : entries) {
            // Each source key is passed to initFieldName before its rows are converted.
            // entryNumberTransId reads prefix, entryKeyField and the caches.
            super.initFieldName(entry.getKey());
            List<ImportEntryData> entryEntityImportDataList = entry.getValue();
            this.entryNumberTransId(entryEntityImportDataList);
        }
    }

    /**
     * 将导入的编码/名称替换为对应的数据
     */
    private void entryNumberTransId(List<ImportEntryData> entryEntityImportDataList) {
        // A null row list is ignored instead of failing the whole assembly.
        if (entryEntityImportDataList == null) {
            return;
        }
        LOG.info("编制维度导入start02");
        // Maps each dimension name to the prefix used in lookup keys, so each member of a flex key
        // field is resolved against its own dimension's data.
        Map<String, String> dimbasenameToDimprefixMap = new HashMap<>(); // 维度基础资料名和前缀的映射
        if (StaffExtEntryHelper.isFlexDim(prefix)) {
            DynamicObject flexdim = staffExtEntryHelper.getDimByPrefix(prefix);
            if (flexdim.getBoolean("iscombdim")) {
                DynamicObjectCollection mulbasedata = flexdim.getDynamicObjectCollection("combdim");
                for (DynamicObject bd : mulbasedata) {
                    DynamicObject singleDim = bd.getDynamicObject("fbasedataid");
                    String subprefix = staffExtEntryHelper.getExtDimPrefix(singleDim.getString("staffdimension"));
                    //补适配人力基础数据字典维度
                    if (HRStringUtils.isEmpty(subprefix)) {
                        switch (singleDim.getString("staffdimension")) {
                            case "position":
                                subprefix = "c";
                                break;
                            case "job":
                                subprefix = "d";
                                break;
                            case "laborreltype":
                                subprefix = "e";
                                break;
                            default:
                                break;
                        }
                    }
                    String basedataname = singleDim.getString("name");
                    dimbasenameToDimprefixMap.put(basedataname, subprefix);
                }
            }
            // 单人力基础维度
            else {
                String basedataname = flexdim.getString("name");
                // A single-dimension flex entry stores whatever getExtDimPrefix returns, without
                // the c/d/e fallback used for combined members.
                dimbasenameToDimprefixMap.put(basedataname, staffExtEntryHelper.getExtDimPrefix(flexdim.getString("staffdimension")));
            }
        }
        for (ImportEntryData importEntryData : entryEntityImportDataList) {
            JSONObject data = importEntryData.getData();
            String entryUseOrg = StaffCommonService.addPrefixAndPostfix(prefix, "useorg");
            JSONObject useOrgJsonObjectForMul = data.getJSONObject(entryUseOrg);
            // Rows without a use organization or key field keep their raw values. validate has
            // already reported them as missing required fields.
            if (Objects.isNull(useOrgJsonObjectForMul)) {
                continue;
            }
            Long orgId = useOrgJsonObjectForMul.getLong("id");
            // Zero when the row's organization id is not on any bentryentity row, so a "c" lookup
            // misses and the raw value is kept.
            long adminOrgBoId = this.adminOrgIdVsBoIdMap.getOrDefault(orgId, 0L);
            JSONObject keyFieldJsonObject = data.getJSONObject(entryKeyField);
            if (Objects.isNull(keyFieldJsonObject)) {
                continue;
            }
            LOG.info("编制维度导入start03");
            // 更改自定义维度值
            if (StaffExtEntryHelper.isFlexDim(prefix)) {
                // Each dimension member is replaced in place under the same name with its cached
                // data, leaving the key field's set of names unchanged.
                for (String dimbasename : keyFieldJsonObject.keySet()) {
                    Map importData = (Map) keyFieldJsonObject.get(dimbasename);
                    String dimprefix = dimbasenameToDimprefixMap.get(dimbasename); // 按维度基础资料名取前缀
                    String importProp = (String) importData.get("importprop");
                    String importPropValue = (String) importData.get(importProp);
                    // TRUE keeps the boid out of the lookup key for flex members, even for a "c"
                    // member.
                    Map<String, Object> keyImportPropMap = resetImpropData(importProp, importPropValue, adminOrgBoId, dimprefix, Boolean.TRUE);
                    // A lookup miss leaves the member's imported value as it was.
                    if (keyImportPropMap != null) {
                        keyFieldJsonObject.put(dimbasename, keyImportPropMap);
                    }
                }

            } else {
                String importProp = keyFieldJsonObject.getString("importprop");
                String importPropValue = keyFieldJsonObject.getString(importProp);
                // FALSE lets "c" lookups include the boid, matching how the number and name maps
                // key position data per use organization.
                Map<String, Object> keyImportPropMap = resetImpropData(importProp, importPropValue, adminOrgBoId, this.prefix, Boolean.FALSE);
                // A miss leaves the original cell, so unresolved values pass through unchanged.
                if (keyImportPropMap != null) {
                    data.put(entryKeyField, keyImportPropMap);
                }
            }
            LOG.info("编制维度导入start04");
        }
    }

    /**
     * Builds the cache key and reads the number or name map. For example, non-flex prefix "c",
     * boid 100, value "P01" gives key "100cP01". Flex gives "cP01". Returns null when the chosen
     * slot or key is absent.
     */
    private Map<String, Object> resetImpropData(String importProp, String importPropValue, long adminOrgBoId, String prefix, boolean isMapJsonObject) {

        String orgBoIdPrefixKeyField;
        // 自定义维度及非岗位维度以前缀+导入值为key，岗位再加上使用组织BoId
        if (isMapJsonObject) {
            orgBoIdPrefixKeyField = prefix + importPropValue;
        } else if (HRStringUtils.equals(prefix, "c")) {
            orgBoIdPrefixKeyField = adminOrgBoId + prefix + importPropValue;
        } else {
            orgBoIdPrefixKeyField = prefix + importPropValue;
        }
        //0.number 1.name
        Map<String, Map<String, Object>> keyVsPropValueMap;
        if (HRStringUtils.equals(importProp, "number")) {
            keyVsPropValueMap = this.keyVsPropValueMapArray[0];
        } else {
            keyVsPropValueMap = this.keyVsPropValueMapArray[1];
        }
        // Slots are null until init has replaced the array, so a call before init yields null and
        // the caller keeps the raw value.
        if (keyVsPropValueMap == null) return null;
        return keyVsPropValueMap.get(orgBoIdPrefixKeyField);
    }

    @Override
    protected Boolean requiredFieldValidate(ImportEntryData importEntryData, StringBuilder errorMsg) {
        // Collects the labels of missing columns, each followed by the "、" separator, and reports
        // them in one message.
        StringBuilder emptyField = new StringBuilder();
        JSONObject data = importEntryData.getData();
        if (Objects.isNull(data.getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg")))) {
            emptyField.append(ResManager.loadKDString("使用组织、", "MultiEntryImportStrategy_05", "hrmp-haos-business"));
        }
        // Prefix "b" needs no key field, only a use organization.
        if (!HRStringUtils.equals("b", prefix) && Objects.isNull(data.getJSONObject(entryKeyField))) {
            emptyField.append(staffExtEntryHelper.getKeyFieldLocaleByPrefix(prefix));
            emptyField.append("、");
        }
        boolean isFlexDim = StaffExtEntryHelper.isFlexDim(prefix); // 是否编制自定义维度
        // Flex-dimension rows must also fill the dimension-type column that validate compares
        // later.
        if (isFlexDim && Objects.isNull(data.getJSONObject(entryDimTypeField))) { // 自定义维度的维度类型列
            emptyField.append(ResManager.loadKDString("编制维度、", "MultiEntryImportStrategy_07", "hrmp-haos-business"));
        }
        if (HRStringUtils.isNotEmpty(emptyField.toString())) {
            // The final character, the trailing separator, is cut off. So labels "X、Y、" are
            // reported as "X、Y".
            errorMsg.append(String.format(ResManager.loadKDString("请填写“%s”。", "MultiEntryImportStrategy_06", "hrmp-haos-business"), emptyField.toString().substring(0, emptyField.toString().length() - 1)));
        }
        // validate passes in a fresh builder, so the result reflects only this check: true when
        // nothing was appended.
        return HRStringUtils.isEmpty(errorMsg.toString());
    }
}
