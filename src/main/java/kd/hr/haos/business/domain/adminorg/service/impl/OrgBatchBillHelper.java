/*
 * Builds full hierarchical names and owning-company names for administrative organizations, and
 * groups batch bill entry rows by bill. For full names, getOrgLongNameByFid maps version ids to
 * their boid and version name. getOrgLongName then resolves each boid's structure long number on a
 * date and getStructNumberMap turns each code in it into a name. The names are joined with the
 * configured separator, and the version's own name replaces the last segment. Each query stage
 * first tries date-effective rows, then falls back to current rows for whatever is still missing.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.constants.history.HisModelConstants;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OrgBatchBillHelper implements HRBaseConstants, HisModelConstants {

    private static final Log log = LogFactory.getLog(OrgBatchBillHelper.class);

    /**
     * <b>获取行政组织全称</b>
     *
     * @param fId 组织id或组织版本id
     * @return String
     */
    public static  String getOrgLongName(Long fId,Date modifyTime,String structType) {
        log.info("[获取行政组织全称] orgId={}", fId);
        // Wraps the single id in a set so the batch path does the work; if the id is not found, a
        // single space is returned.
        Set<Long> fIds = Stream.of(fId).collect(Collectors.toSet());
        return getOrgLongNameByFid(fIds, modifyTime,structType).values().stream().findFirst().orElse(" ");
    }
    /**
     * 获取组织或组织版本id的完整名称
     *
     * @param fIds fId组织id、组织版本id
     * @param modifyTime
     * @return {@link Map<Long, String>} key:fId   value:fullName
     */
    public static  Map<Long, String> getOrgLongNameByFid(Set<Long> fIds,Date modifyTime,String structType) {
        // Rows of haos_adminorgdetail are read by primary key, so fIds are version ids; an empty
        // result returns an empty mutable map.
        HRBaseServiceHelper adminOrg = new HRBaseServiceHelper("haos_adminorgdetail");
        String select = StringUtils.joinWith(",","id", "name", "boid","datastatus");
        DynamicObjectCollection boIdObjects = adminOrg.queryOriginalCollection(select,
                new QFilter[]{new QFilter("id", "in", fIds)});
        if (CollectionUtils.isEmpty(boIdObjects)) {
            return new HashMap<>();
        }
        log.info("[批量获取行政组织全称] boIdObjects.size={}", boIdObjects.size());
        // Keeps one row per id, because the toMap calls below throw IllegalStateException on a
        // repeated key.
        Set<DynamicObject> dynamicObjects = boIdObjects.stream().filter(distinctByKey(s -> s.getLong("id"))).collect(Collectors.toSet());
        Map<Long, Long> fIdBoIdMap = dynamicObjects.stream().collect(Collectors.toMap(k -> Optional.of(k.getLong("id")).orElse(0L), v -> Optional.of(v.getLong("boid")).orElse(0L)));
        Map<Long, String> fIdNameMap = dynamicObjects.stream().collect(Collectors.toMap(k -> Optional.of(k.getLong("id")).orElse(0L), v -> Optional.ofNullable(v.getString("name")).orElse(" ")));
        // The callee removes found boids from the set it receives, so a new set is passed and
        // fIdBoIdMap is left untouched.
        Map<Long, String> boIdLongNameMap = getOrgLongName(new HashSet<>(fIdBoIdMap.values()), modifyTime,structType);
        Map<Long, String> orgLongNameMap = new HashMap<>();
        fIdBoIdMap.forEach((k, v) -> {
            //获取组织与长名称映射关系
            orgLongNameMap.put(k, boIdLongNameMap.get(v));
        });
        //获取用于拼接名称的分隔符
        String separator = HaosOrgUnitServiceHelper.getFullNameSep();
        //获取用于解析名称的分隔符正则
        String separator4Regex = HaosOrgUnitServiceHelper.getFullNameSepSep4Regex();
        //用本版本名称替换全称中的组织名称
        orgLongNameMap.forEach((k, v) -> {
            //将倒数第二个部门名称设为空字符串,等组织合并分割后为最终的全称
            String[] split = String.join(separator, v, fIdNameMap.get(k)).split(separator4Regex);
            // Example with separator "/": long name "Group/Div/OldDept" plus version name
            // "NewDept" splits into [Group, Div, OldDept, NewDept]. Blanking index length-2 drops
            // OldDept, giving "Group/Div/NewDept". split takes a regex, hence the regex form of
            // the separator, while joining uses the plain one; empty parts are dropped.
            split[split.length-2] = "";
            //将组织的中间的名称用分隔符拼接起来
            String underLine = Arrays.stream(split).filter(s -> !s.isEmpty()).collect(Collectors.joining(separator));
            // Replacing the value of an existing key is not a structural change, so the enclosing
            // HashMap forEach keeps iterating normally.
            orgLongNameMap.put(k, underLine);
        });
        return orgLongNameMap;
    }

    /**
     * Resolves in two queries: first the company reference stored on each id's row, then the
     * company name from rows whose boid is that reference and that are effective on effDate. The
     * result iterates idList, so every requested id gets a key, with "" when no row or company
     * name was found.
     */
    public static Map<Long, String> getBelongCompanyByAdId(Set<Long> idList, Date effDate) {

        // 查询组织表的所属公司id关联属性
        DynamicObject[] adOrgDys =
            AdOrgRepository.getInstance().queryOriginalByPks("id, belongcompany.id", idList);
        Map<Long, Long> idVsCompanyBo = Arrays.stream(adOrgDys)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("belongcompany.id")));

        // Keyed by boid through toMap, so at most one row per boid may be effective on effDate, or
        // an IllegalStateException is thrown.
        DynamicObject[] companyOrgDys = AdOrgRepository.getInstance()
            .queryOriginalByBoAndEffDate("boid, belongcompany.name", idVsCompanyBo.values(), effDate);
        Map<Long, String> companyBoVsName = Arrays.stream(companyOrgDys)
            .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getString("belongcompany.name")));

        return idList.stream()
            .collect(Collectors.toMap(id -> id,
                id -> companyBoVsName.getOrDefault(idVsCompanyBo.get(id), ""),
                (v, v2) -> v));
    }


    /**
     * 获取行政组织全称
     *
     * @param boIds
     * @return Map<Long, String> Key:orgBoId  Value:orgName
     */
    public static Map<Long, String> getOrgLongName(Set<Long> boIds,Date modifyTime,String structType) {
        //获取组织在结构中的编码, 如<1940819700735867904, 100!1003!1012!10030!100300>
        log.info("[批量获取行政组织全称] boIds={}", boIds.size());
        // getOrgStructObject removes from boIds every boid found on its first query, so the
        // caller's set is modified; callers that still need it pass a copy.
        Map<Long, String> structLongNumberMap = getOrgStructObject(boIds,modifyTime,structType);
        //拆分出结构中所有组织的编码
        Set<String> orgStructSet = structLongNumberMap.values().stream().map(s -> s.split("!")).flatMap(Arrays::stream).collect(Collectors.toSet());
        //获取结构编码对应的组织名称
        Map<String, String> structNameMap = getStructNumberMap(orgStructSet,modifyTime);

        //获取用于拼接名称的分隔符
        String nameSeparator = HaosOrgUnitServiceHelper.getFullNameSep();
        Map<Long, String> structLongNameMap = new HashMap<>();
        structLongNumberMap.forEach((k, v) -> {
            // Example: long number 100!1003!1012 yields codes 100, 1003 and 1012, each looked up
            // once across all orgs. Their names are joined in the same order with the separator,
            // and a code without a name becomes a single space.
            Stream<String> structNumber = Arrays.stream(v.split("!"));
            //替换组织编码为组织名称
            String names = structNumber.map(x-> Optional.ofNullable(structNameMap.get(x)).orElse(" ")).collect(Collectors.joining(nameSeparator));
            structLongNameMap.put(k, names);
        });
        return structLongNameMap;
    }
    /**
     * The returned predicate passes only the first element seen per key; the map lives in the
     * closure, so each call gives fresh state for one stream. Keys must be non-null, because
     * ConcurrentHashMap rejects null keys.
     */
    static <T> Predicate<T> distinctByKey( Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
    /**
     * 获取组织映射的结构
     * @param boIds 组织id
     * @return Map<Long, String>  key：组织id；  value：组织映射的结构编码
     */
    private static Map<Long, String> getOrgStructObject(Set<Long> boIds,Date modifyTime,String structType) {
        //获取组织在结构中的编码, 如<1940819700735867904, 100!1003!1012!10030!100300>
        HRBaseServiceHelper adminStruct = new HRBaseServiceHelper("haos_adminorgstruct");
        String selectStruct = StringUtils.joinWith(",", "structlongnumber", "adminorg.id");
        // Both bounds are inclusive against modifyTime with its time part truncated, so a row that
        // starts or ends on that day still matches.
        QFilter effDateFilter = new QFilter("startdate", "<=", HRDateTimeUtils.truncateDate(modifyTime))
                .and(new QFilter("enddate", ">=", HRDateTimeUtils.truncateDate(modifyTime)));
        // A non-empty structType must be a numeric string, since Long.valueOf throws
        // NumberFormatException otherwise.
        Long structTypeId = AdminOrgConstants.ADMINORG_STRUCT;
        //有变化的结构类型时
        if (HRStringUtils.isNotEmpty(structType)) {
            structTypeId = Long.valueOf(structType);
        }
        QFilter structTypeQf = new QFilter("structproject", "=", structTypeId);
        //先根据生效日期和结构类型去查当前时间的组织映射的结构
        QFilter structFilter = new QFilter("adminorg", "in", boIds);
        DynamicObjectCollection objects = adminStruct.queryOriginalCollection(selectStruct, new QFilter[]{structFilter, effDateFilter,structTypeQf});
        Set<DynamicObject> orgStructObject = new HashSet<>(objects);
        Map<Long, String> structLongNumberMap = new HashMap<>(orgStructObject.stream().collect(Collectors.groupingBy(s -> s.getLong("adminorg.id"), Collectors.mapping(y -> y.getString("structlongnumber"), Collectors.joining()))));
        //去掉已查到结构的组织
        Set<Long> currentBoId = objects.stream().map(s -> s.getLong("adminorg.id")).collect(Collectors.toSet());
        // Orgs that already have a structure are dropped from the caller's set; if none remain,
        // the fallback query is skipped.
        boIds.removeAll(currentBoId);
        if (CollectionUtils.isEmpty(boIds)) {
            return structLongNumberMap;
        }
        //组织在根据生效日期查询不到结构时去查找方案映射的结构
        structFilter = new QFilter("adminorg", "in", boIds);
        //当前结构
        QFilter iscurrentdata = new QFilter("iscurrentdata", "=", "1");
        // The fallback takes the row flagged as current data in the same structure type, with no
        // date condition.
        objects = adminStruct.queryOriginalCollection(selectStruct, new QFilter[]{structFilter,structTypeQf,iscurrentdata});
        orgStructObject.addAll(new HashSet<>(objects));
        structLongNumberMap.putAll(orgStructObject.stream().collect(Collectors.groupingBy(s -> s.getLong("adminorg.id"), Collectors.mapping(y -> y.getString("structlongnumber"), Collectors.joining()))));
        return structLongNumberMap;
    }
    /**
     * 获取组织对应结构的名称
     * @param structNumberSet 结构的编码
     * @param modifyTime
     * @return Map<String, String>  key：结构的编码；  value：组织结构的名称
     */
    private static Map<String, String> getStructNumberMap(Set<String> structNumberSet,Date modifyTime) {
        HRBaseServiceHelper adminOrg = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter effDateFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(modifyTime))
                .and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(modifyTime)));
        QFilter structNumberFilter = new QFilter("structnumber", "in", structNumberSet);
        //先根据编码和生效日期查询
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // The first pass takes versions effective on the date whose data status is the effecting
        // status or blank.
        DynamicObject[] adminOrgNumber = adminOrg.load("id,structnumber,name", new QFilter[]{structNumberFilter,dataStatusFilter.or(new QFilter("datastatus", "=", " ")),effDateFilter});

        Stream<DynamicObject> dynamicObjectStream = Arrays.stream(adminOrgNumber).filter(distinctByKey(s -> s.getString("structnumber")));
       Map<String, String> stringStringMap = dynamicObjectStream.collect(Collectors.toMap(dy -> Optional.ofNullable(dy.getString("structnumber")).orElse(""), dy -> Optional.ofNullable(dy.getString("name")).orElse("")));
        // structNumberSet is the caller's local set; resolved numbers are removed so the fallback
        // queries only the rest.
        structNumberSet.removeAll(stringStringMap.keySet());
        if (structNumberSet.size() == 0) {
            return stringStringMap;
        }
        // 再获取当前版本、数据状态为-3或0、且已启用的数据映射的结构的名称
        QFilter isCurrent = new QFilter("iscurrentversion", "=", "1");
        // The second pass takes current, enabled versions with status codes -3 or 0, still limited
        // by the same date range.
        QFilter dataStatusCurrent = new QFilter("datastatus", "in", Arrays.asList("-3","0"));
        QFilter enableFilter = new QFilter("enable", "=", "1");
        structNumberFilter = new QFilter("structnumber", "in", structNumberSet);
        DynamicObject[] adminOrgNumberNot = adminOrg.query("id,structnumber,name", new QFilter[]{structNumberFilter,isCurrent,dataStatusCurrent,enableFilter,effDateFilter});
        dynamicObjectStream = Arrays.stream(adminOrgNumberNot).filter(distinctByKey(s -> s.getString("structnumber")));
        Map<String, String> stringStringMapNot = dynamicObjectStream.collect(Collectors.toMap(dy -> Optional.ofNullable(dy.getString("structnumber")).orElse(""), dy -> Optional.ofNullable(dy.getString("name")).orElse("")));
        // The fallback queried only the numbers missing from the first map, so putAll never
        // overwrites a first-pass name.
        stringStringMap.putAll(stringStringMapNot);
        return stringStringMap;
    }
    /**
     * Null or empty input returns an empty map without querying; bills with no rows in
     * homs_batchorgentity have no key in the result.
     */
    public static Map<Long, List<DynamicObject>> getBatchBillEntryOrgByBillIds(Collection<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        HRBaseServiceHelper batchBillEntryHelper = new HRBaseServiceHelper("homs_batchorgentity");
        DynamicObject[] batchEntryOrgDys = batchBillEntryHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("billid", QCP.in, billIds)});
        return Arrays.stream(batchEntryOrgDys).collect(Collectors.groupingBy(dy -> dy.getLong("billid")));
    }
}
