/*
 * Converts the dynamic (flexdim) dimension values carried by staff query parameters or person
 * dimension records into the JSON flex values stored in haos_staffflex, then swaps each value for
 * the matching flex record id. Both public methods take three steps. First they load all
 * dimensions and keep the flex ones. Next, for each item, they build a map from dimension mark to
 * JSON flex value plus a map of original single values, then run one batch query on value and
 * write the found ids back into the item's other map. They differ only in where raw values are
 * read: the query parameter's other map, or a mark-keyed getter function on the person record.
 */
package kd.hr.haos.business.domain.staff.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.StaffDimensionPersonVO;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 处理编制动态维度的工具类
 */
public class StaffFlexServiceHelper {

    /**
     * 将查询参数中的动态维度值转为flex值，并按flex值查出id回填到参数中
     */
    public static void setParamFlexValue(List<StaffQueryInParam> staffQueryInParams) {
        // The dimension list is reloaded on each call; toMap throws IllegalStateException on
        // repeated ids.
        DynamicObject[] allDim = StaffDimensionRepository.getInstance().loadAllDynamicObjectArray();
        Map<Long, DynamicObject> idToDimMap = Arrays.stream(allDim).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        // id和维度的map,维度类型为动态维度
        Map<Long, DynamicObject> idToFlexDimMap = idToDimMap.entrySet().stream().filter(entry -> StaffExtEntryHelper.isFlexDim(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // With no flex dimension the parameters are returned untouched, without flexprop or
        // flexoriginalvalue keys.
        if (idToFlexDimMap.size() == 0) {
            return;
        }
        // Gathers the JSON values of all parameters so the flex table is queried once; a value
        // shared by several parameters appears more than once.
        List<String> flexValues = new ArrayList<>();

        for(StaffQueryInParam param : staffQueryInParams) {
            // 存放单个组合的flexpropmap -> {staffdimension: value}
            Map<String, String> flexValueMap = new HashMap<>(idToFlexDimMap.size());
            // 存放单个组合的原始值flexoriginalvalue -> {staffdimension: originalvalue}
            Map<String, Long> singleOrginalValueMap = new HashMap<>(idToFlexDimMap.size());
            for (Map.Entry<Long, DynamicObject> entry : idToFlexDimMap.entrySet()) {
                DynamicObject dimension = entry.getValue();
                if (dimension == null || !StaffExtEntryHelper.isFlexDim(dimension)) {
                    continue;
                }
                // TreeMap sorts by flex field name, so the JSON text is the same whatever order
                // the combined sub-dimensions come in and can match stored values by plain string
                // equality.
                TreeMap<String, Long> combValueMap = new TreeMap<>();
                // 非组合维度：直接取该维度的值
                if (!dimension.getBoolean("iscombdim")) {
                    String staffdimension = dimension.getString("staffdimension");
                    long singleDimensionValue = parseLongDimensionValue(param.getOther().get(staffdimension));
                    // A missing value, a zero, or a value that is neither Integer nor Long parses
                    // to 0 and leaves this dimension out of both maps.
                    if (singleDimensionValue == 0L) {
                        continue;
                    }
                    String flexfield = dimension.getString("flexprop.flexfield");
                    combValueMap.put(flexfield, singleDimensionValue);
                    String flexValue = SerializationUtils.toJsonString(combValueMap);
                    flexValueMap.put(staffdimension, flexValue);
                    flexValues.add(flexValue);
                    // Only plain dimensions record their original value, because the write-back
                    // below overwrites the same key in the other map with the flex id.
                    singleOrginalValueMap.put(staffdimension, singleDimensionValue);
                    continue;
                }
                // 组合维度：按子维度取值组成flex值，值为空或0的子维度跳过
                DynamicObjectCollection mulcol = dimension.getDynamicObjectCollection("combdim");
                for (DynamicObject col : mulcol) {
                    long singleDimensionId = col.getLong("fbasedataid_id");
                    DynamicObject dim = idToDimMap.get(singleDimensionId);
                    if (dim == null) {
                        continue;
                    }
                    String singleDimension = dim.getString("staffdimension");
                    Long singleDimensionValue;
                    // position, job and laborreltype come from dedicated fields of the parameter;
                    // every other sub-dimension is read from the other map by its mark.
                    if (HRStringUtils.equals(singleDimension, "position")) {
                        singleDimensionValue = param.getPositionId();
                    } else if (HRStringUtils.equals(singleDimension, "job")) {
                        singleDimensionValue = param.getJobId();
                    } else if (HRStringUtils.equals(singleDimension, "laborreltype")) {
                        singleDimensionValue = param.getLaborRelTypeId();
                    } else {
                        singleDimensionValue = parseLongDimensionValue(param.getOther().get(singleDimension));
                    }
                    // A skipped sub-dimension just leaves its flex field out: sub-values a=7 and
                    // b=0 yield a JSON object holding only a with 7.
                    if (singleDimensionValue == null || singleDimensionValue == 0L) {
                        continue;
                    }
                    String flexfield = dim.getString("flexprop.flexfield");
                    // A sub-dimension without a flex field adds nothing, and a combined dimension
                    // whose sub-values are all skipped still stores its serialized empty map.
                    if (HRStringUtils.isNotEmpty(flexfield)) {
                        combValueMap.put(flexfield, singleDimensionValue);
                    }
                }
                String flexValue = SerializationUtils.toJsonString(combValueMap);
                // Combined dimensions have no single original value, so singleOrginalValueMap gets
                // nothing for them.
                flexValueMap.put(dimension.getString("staffdimension"), flexValue);
                flexValues.add(flexValue);
            }
            // Both keys are written even when their maps are empty, so every parameter carries
            // them after this loop.
            param.getOther().put("flexprop", flexValueMap);
            param.getOther().put("flexoriginalvalue", singleOrginalValueMap);
        }
        HRBaseServiceHelper flexHelper = new HRBaseServiceHelper("haos_staffflex");
        QFilter filter = new QFilter("value", "in", flexValues);
        DynamicObject[] flexDyns = flexHelper.query("id, value", new QFilter[]{filter});
        // toMap throws IllegalStateException if two flex records share a value.
        Map<String, Long> flexValueToIdMap = Arrays.stream(flexDyns).collect(Collectors.toMap(dyn -> dyn.getString("value"), dyn -> dyn.getLong("id")));
        // 按flex值查到的id回填到参数的other中
        for (StaffQueryInParam param : staffQueryInParams) {
            Map<String, Object> otherMap = param.getOther();
            // Reads back the map stored in the first loop; a parameter with no flex values is
            // skipped.
            Map<String, String> combFlexValueMap = (Map<String, String>) otherMap.getOrDefault("flexprop", new HashMap<>());
            if (combFlexValueMap.size() == 0) {
                continue;
            }
            combFlexValueMap.forEach((dimension, flexValue) -> {
                // An unmatched JSON value leaves the original value in the other map. Otherwise
                // the record id replaces it: a plain flexdim value 15 whose JSON is found as
                // record 900 becomes 900, with 15 still kept under flexoriginalvalue.
                Long id = flexValueToIdMap.get(flexValue);
                if (id == null || id == 0L) {
                    return;
                }
                otherMap.put(dimension, id);
            });
        }
    }

    /**
     * 将人员维度数据中的动态维度值转为flex值，并按flex值查出id回填到数据中
     */
    public static void setParamFlexValueFromSync(List<StaffDimensionPersonVO> staffDimensionPersonVOs) {
        // A null or empty list returns before any dimension is loaded.
        if (CollectionUtils.isEmpty(staffDimensionPersonVOs)) {
            return;
        }
        DynamicObject[] allDim = StaffDimensionRepository.getInstance().loadAllDynamicObjectArray();
        Map<Long, DynamicObject> idToDimMap = Arrays.stream(allDim).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
        // id和维度的map,维度类型为动态维度
        Map<Long, DynamicObject> idToFlexDimMap = idToDimMap.entrySet().stream().filter(entry -> StaffExtEntryHelper.isFlexDim(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (idToFlexDimMap.size() == 0) {
            return;
        }
        // A set here, so each distinct JSON value goes into the query once.
        Set<String> flexValues = new HashSet<>();

        for(StaffDimensionPersonVO param : staffDimensionPersonVOs) {
            // 存放单个组合的flexpropmap -> {staffdimension: value}
            Map<String, String> flexValueMap = new HashMap<>(idToFlexDimMap.size());
            // 存放单个组合的原始值flexoriginalvalue -> {staffdimension: originalvalue}
            Map<String, Long> singleOrginalValueMap = new HashMap<>(idToFlexDimMap.size());
            for (Map.Entry<Long, DynamicObject> entry : idToFlexDimMap.entrySet()) {
                DynamicObject dimension = entry.getValue();
                if (dimension == null || !StaffExtEntryHelper.isFlexDim(dimension)) {
                    continue;
                }
                TreeMap<String, Long> combValueMap = new TreeMap<>();
                // 非组合维度：直接取该维度的值
                if (!dimension.getBoolean("iscombdim")) {
                    String flexfield = dimension.getString("flexprop.flexfield");
                    // The value comes from the record's function registered under the dimension
                    // mark, applied to the record itself, then normalised by
                    // parseLongDimensionValue.
                    long singleDimensionValue = parseLongDimensionValue(param.getGetDimensionMap().get(dimension.getString("staffdimension")).apply(param));
                    if (singleDimensionValue == 0L) {
                        continue;
                    }
                    String staffdimension = dimension.getString("staffdimension");
                    combValueMap.put(flexfield, singleDimensionValue);
                    String flexValue = SerializationUtils.toJsonString(combValueMap);
                    flexValueMap.put(staffdimension, flexValue);
                    flexValues.add(flexValue);
                    singleOrginalValueMap.put(staffdimension, singleDimensionValue);
                    continue;
                }
                // 组合维度：按子维度取值组成flex值，值为空或0的子维度跳过
                DynamicObjectCollection mulcol = dimension.getDynamicObjectCollection("combdim");
                for (DynamicObject col : mulcol) {
                    long singleDimensionId = col.getLong("fbasedataid_id");
                    DynamicObject dim = idToDimMap.get(singleDimensionId);
                    if (dim == null) {
                        continue;
                    }
                    String singleDimension = dim.getString("staffdimension");
                    Long singleDimensionValue;
                    if (HRStringUtils.equals(singleDimension, "position")) {
                        singleDimensionValue = param.getPositionId();
                    } else if (HRStringUtils.equals(singleDimension, "job")) {
                        singleDimensionValue = param.getJobId();
                    } else if (HRStringUtils.equals(singleDimension, "laborreltype")) {
                        singleDimensionValue = param.getLaborreltype();
                    } else {
                        // Other sub-dimensions are read through the same mark-keyed function map
                        // as plain dimensions.
                        singleDimensionValue = parseLongDimensionValue(param.getGetDimensionMap().get(singleDimension).apply(param));
                    }
                    if (singleDimensionValue == null || singleDimensionValue == 0L) {
                        continue;
                    }
                    String flexfield = dim.getString("flexprop.flexfield");
                    if (HRStringUtils.isNotEmpty(flexfield)) {
                        combValueMap.put(flexfield, singleDimensionValue);
                    }
                }
                String flexValue = SerializationUtils.toJsonString(combValueMap);
                flexValueMap.put(dimension.getString("staffdimension"), flexValue);
                flexValues.add(flexValue);
            }
            // Same two keys and shapes as setParamFlexValue writes.
            param.getOther().put("flexprop", flexValueMap);
            param.getOther().put("flexoriginalvalue", singleOrginalValueMap);
        }
        HRBaseServiceHelper flexHelper = new HRBaseServiceHelper("haos_staffflex");
        QFilter filter = new QFilter("value", "in", flexValues);
        DynamicObject[] flexDyns = flexHelper.query("id, value", new QFilter[]{filter});
        Map<String, Long> flexValueToIdMap = Arrays.stream(flexDyns).collect(Collectors.toMap(dyn -> dyn.getString("value"), dyn -> dyn.getLong("id")));
        // 按flex值查到的id回填到other中
        for (StaffDimensionPersonVO param : staffDimensionPersonVOs) {
            Map<String, Object> otherMap = param.getOther();
            Map<String, String> combFlexValueMap = (Map<String, String>) otherMap.getOrDefault("flexprop", new HashMap<>());
            if (combFlexValueMap.size() == 0) {
                continue;
            }
            // Same write-back rule: an unmatched JSON value leaves the original value in place.
            combFlexValueMap.forEach((dimension, flexValue) -> {
                Long id = flexValueToIdMap.get(flexValue);
                if (id == null || id == 0L) {
                    return;
                }
                otherMap.put(dimension, id);
            });
        }
    }

    /**
     * Widens Integer and unboxes Long; null and every other type, including a numeric String such
     * as "5", give 0, which both callers treat as no value.
     */
    public static long parseLongDimensionValue(Object dimensionValue) {
        if (dimensionValue == null) {
            return 0L;
        }
        if (dimensionValue instanceof Integer) {
            return ((Integer) dimensionValue).longValue();
        }
        if (dimensionValue instanceof Long) {
            return (long) dimensionValue;
        }
        return 0L;
    }
}
