/*
 * Looks up administrative-organization history versions and their places in the org structure,
 * returning them as dynamic objects or as plain key/value maps. Public batch methods check inputs
 * and sizes, then hand off to private query steps that build QFilter arrays over the org detail
 * entity (ADMINORGHELPER or dynamic-key helpers) or the structure entity. Every query also adds
 * AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER. Date-based lookups match a version when its
 * bsed..bsled span covers the truncated day, limited by datastatus and the iscurrentversion flag.
 * Most public methods catch any exception, log it and rethrow it as a KDBizException carrying this
 * class name and the message. The only shared state is the two static helpers, which hold no
 * per-call data.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.util.HisMainPeopleHelper;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * 行政组织查询工具类
 */
public class AdminOrgQueryServiceHelper {

    private final static Log LOGGER = LogFactory.getLog(AdminOrgQueryServiceHelper.class);
    /**
     * Shared helper for the org detail entity, created once and reused by the history queries
     * below (batchQueryAdminOrgHis, hisCommonQuery, hisDateRangeQuery, queryAdminHisInfo,
     * getAllAdminOrgsByQFilter).
     */
    private static final HRBaseServiceHelper ADMINORGHELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    /**
     * Shared helper for the structure entity; only queryAdminOrgHisStruct uses it.
     */
    private static final HRBaseServiceHelper STRUCTHELPER = new HRBaseServiceHelper("haos_adminorgstruct");

    /**
     * @description 历史行政组织信息批量化查询接口 , 不需要结构信息
     * @param
     *      orgIdToDateMap : [orgId->[date,...]]
     *      selectFields : e.g. boId,number,...
     * @return KV: [orgId->KV: [date->historyDynamicObject]]
     */
    public static Map<Long, Map<String, DynamicObject>> batchQueryAdminOrgInfo(Map<Long, Set<Date>> orgIdToDateMap, String selectFields) {

        // Returns, per org boid, a map from the day string produced by HRDateTimeUtils.formatDate
        // to the version covering that day. A null or empty input map returns an empty map without
        // querying. Orgs or days with no covering version are simply absent, so callers must
        // null-check both map levels.
        try {
            long startTime = System.currentTimeMillis();
            LOGGER.info("batchQueryAdminOrgInfo_selectFields_{},orgIdToDateMap_{}",selectFields,orgIdToDateMap);
            if (CollectionUtils.isEmpty(orgIdToDateMap)) {
                return new HashMap<>();
            }
            Map<Long, Map<String, DynamicObject>> adminOrgInfoMaps = Maps.newHashMapWithExpectedSize(orgIdToDateMap.size());
            // The size check runs after the empty check and inside the try, so this exception is
            // caught below and rewrapped with its message; exactly 1000 org ids are still allowed.
            if (orgIdToDateMap.size() > 1000) {
                throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), "query size must be less than 1000"));
            }
            queryAdminOrgInfo(orgIdToDateMap, adminOrgInfoMaps, selectFields);
            LOGGER.info("batchQueryAdminOrgInfo_end_cost_{}", (System.currentTimeMillis() - startTime));
            return adminOrgInfoMaps;
        } catch (Exception exception) {
            LOGGER.error("batchQueryAdminOrgInfo_error", exception);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), exception.getMessage()));
        }
    }

    /**
     * @description 历史行政组织信息批量化查询接口 (Batch query interface for historical administrative organization information)
     * @notice 不需要结构信息;  The structural information is not required.
     * @param selectFields e.g. boId,number,...
     * @return KV: [orgId->DynamicObject]
     */
    public static Map<Long, DynamicObject> batchQueryAdminOrgInfo(List<Long> orgIdList, Date date, String selectFields) {
        // Single-date variant: returns one version per boid that is effective on the day of date.
        // A null or empty id list returns an empty map, and ids with no effective version are
        // missing from the result.
        try {
            LOGGER.info(String.format(Locale.ROOT, "batchQueryAdminOrgInfo start : orgIdList %s, date : %s", orgIdList, date));
            Map<Long, DynamicObject> adminOrgInfoMaps = new HashMap<>();
            if (CollectionUtils.isEmpty(orgIdList)) {
                return new HashMap<>();
            }
            queryAdminOrgInfo(orgIdList, date, adminOrgInfoMaps, selectFields);
            LOGGER.info("batchQueryAdminOrgInfo end");
            return adminOrgInfoMaps;
        } catch (Exception exception) {
            LOGGER.error("batchQueryAdminOrgInfo error", exception);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), exception.getMessage()));
        }
    }

    /**
     * 按boid查询生效中的行政组织历史数据
     * @param orgIdList
     */
    public static DynamicObject[] batchQueryAdminOrgHis(List<Long> orgIdList) {
        // 过滤条件
        final QFilter boidFilter = new QFilter("boid", "in", orgIdList);
        // Only versions whose datastatus is EFFECTING and whose iscurrentversion flag is "0" are
        // returned; the org type filter is applied as a separate array element in the query.
        final QFilter datastatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        final QFilter iscurrentversionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter qFilter = boidFilter.and(datastatusFilter).and(iscurrentversionFilter);
        // 查询参数
        final String field = "id, boid, name, number, bsed, bsled, isvirtualorg";
        // The column list is fixed here, so callers cannot choose fields; the raw array is
        // returned without keying by boid.
        return ADMINORGHELPER.queryOriginalArray(field, new QFilter[] {qFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * True when at least one argument is null; an empty argument array gives false.
     */
    private static boolean emptyCheck(Object... obj) {
        return Arrays.stream(obj).anyMatch(Objects::isNull);
    }

    /**
     * Error payload placed under the "error" key by batchQueryAdminOrgStruct when a required
     * argument is null.
     */
    private static Map<String, Object> getEmptyErrorMessage() {
        Map<String, Object> map = new HashMap<>();
        map.put("msg", "must input error");
        return map;
    }

    /**
     * Strictly greater than max, so a list of exactly max elements passes.
     */
    private static <T> boolean maximumCheck(List<T> params, long max) {
        return params.size() > max;
    }

    /**
     * Builds the size-limit payload; for max 2000 the message reads "exceed 2000 error".
     */
    private static Map<String, Object> getMaxErrorMessage(int max) {
        Map<String, Object> map = new HashMap<>();
        map.put("msg", String.format("exceed %s error", max));
        return map;
    }

    //////////////////////////// handle query process ////////////////////////////////////
    private static void queryAdminOrgInfo(Map<Long, Set<Date>> orgIdToDateMap, Map<Long, Map<String, DynamicObject>> adminOrgInfoMaps, String selectFields) {
        // Fills adminOrgInfoMaps in place for the multi-date lookup: it makes sure boid, bsed and
        // bsled are selected, finds the earliest and latest requested day, fetches all versions of
        // the requested orgs with one range query, then assigns each version to every requested
        // day it covers.
        try {
            // id, boid, name, number 4 fundament fields
            if (HRStringUtils.isEmpty(selectFields)) {
                selectFields = "id,boid,number,name,adminorgtype,belongcompany,belongdept,establishmentdate,parentorg,corporateorg,companyarea,city,workplace,enable,adminorglayer,adminorgfunction,positioning,mainduty,safelevel,safetype,iscurrentversion,org.id, isvirtualorg";
            }
            // 加上boid
            if (!selectFields.contains("boid")) {
                selectFields = selectFields.concat(",boid");
            }
            // 加上bsed
            if (!selectFields.contains("bsed")) {
                selectFields = selectFields.concat(",bsed");
            }
            // 加上bsled
            if (!selectFields.contains("bsled")) {
                selectFields = selectFields.concat(",bsled");
            }

            // startDate and endDate become the earliest and latest truncated requested days across
            // all orgs. Example: org 7 asks for days 5 and 9 of a month and org 8 for day 3, so
            // the span is day 3 to day 9.
            Date startDate = null, endDate = null;

            for (Map.Entry<Long, Set<Date>> dateEntry : orgIdToDateMap.entrySet()) {
                Set<Date> dateSet = dateEntry.getValue();

                for (Date date : dateSet) {
                    // A null date counts as today only for widening the span; the matching loop
                    // below skips null dates, so they never get an entry.
                    if (date == null) {
                        date = HRDateTimeUtils.truncateDate(new Date());
                    }
                    // The first date seen initialises both ends; later dates can only widen them.
                    if (startDate == null) {
                        startDate = HRDateTimeUtils.truncateDate(date);
                    }
                    if (endDate == null) {
                        endDate = HRDateTimeUtils.truncateDate(date);
                    }
                    // The raw date is compared with truncated bounds, but whatever is stored as a
                    // bound is always truncated.
                    if (date.before(startDate)) {
                        startDate = HRDateTimeUtils.truncateDate(date);
                    }

                    if (date.after(endDate)) {
                        endDate = HRDateTimeUtils.truncateDate(date);
                    }
                }
            }

            // One query covers all requested orgs over the whole span instead of one query per org
            // and day; rows are narrowed to the exact days below.
            DynamicObject[] adminOrgDys = getDynamicObjectList(orgIdToDateMap.keySet(), startDate, endDate, selectFields);

            for (DynamicObject adminOrgDy : adminOrgDys) {
                long adminOrgBoId = adminOrgDy.getLong("boid");

                // Looked up by the row's own boid, so each version is matched only against the
                // dates asked for that org.
                Set<Date> dates = orgIdToDateMap.get(adminOrgBoId);

                if (dates != null) {
                    for (Date date : dates) {
                        if (date == null) {
                            continue;
                        }

                        Date orgStartDate = adminOrgDy.getDate("bsed");
                        Date orgEndDate = adminOrgDy.getDate("bsled");
                        // Both bounds are inclusive. Continuing the example: a version of org 7
                        // with bsed on day 1 and bsled on day 6 covers day 5 but not day 9, so
                        // only the day-5 key points to it. If two fetched versions cover the same
                        // day, the one iterated later replaces the earlier.
                        if (orgStartDate.compareTo(HRDateTimeUtils.truncateDate(date)) <= 0 && orgEndDate.compareTo(HRDateTimeUtils.truncateDate(date)) >= 0) {
                            String dateStr = HRDateTimeUtils.formatDate(date);

                            // The inner map is created only on the first match, so orgs without
                            // any covering version never appear in the outer map.
                            Map<String, DynamicObject> orgDateToDyMap = adminOrgInfoMaps.computeIfAbsent(adminOrgBoId, key -> Maps.newHashMapWithExpectedSize(dates.size()));

                            orgDateToDyMap.put(dateStr, adminOrgDy);
                        }
                    }
                }
            }
            LOGGER.info("queryAdminOrgInfo_size--{}", adminOrgDys.length);
        } catch (Exception exception) {
            LOGGER.error("queryAdminOrgInfo_error", exception);
            // Partial results are cleared before rethrowing, so the caller's map is left empty
            // rather than half filled.
            adminOrgInfoMaps.clear();
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), exception.getMessage()));
        }
    }

    private static void queryAdminOrgInfo(List<Long> idList, Date date, Map<Long, DynamicObject> adminOrgInfoMaps, String selectFields) {
        // Single-date fill: only boid is forced into the field list, because rows are keyed by it
        // and the day test is done entirely in the query. If several rows share a boid, the last
        // one returned wins.
        try {
            // id, boid, name, number 4个基础字段
            if (HRStringUtils.isEmpty(selectFields)) {
                selectFields = "id,boid,number,name,adminorgtype,belongcompany,belongdept,establishmentdate,parentorg,corporateorg,companyarea,city,workplace,enable,adminorglayer,adminorgfunction,positioning,mainduty,safelevel,safetype,iscurrentversion,org.id, isvirtualorg";
            }
            if (!selectFields.contains("boid")) {
                selectFields = selectFields.concat(",boid");
            }
            DynamicObject[] dynamicObjects = getDynamicObjectList(idList, date, selectFields);
            for (DynamicObject dynamicObject : dynamicObjects) {
                adminOrgInfoMaps.put(dynamicObject.getLong("boid"), dynamicObject);
            }
            LOGGER.info("queryAdminOrgInfo,size--" + dynamicObjects.length);
        } catch (Exception exception) {
            LOGGER.error("queryAdminOrgInfo error", exception);
            // Clears the caller's map before rethrowing, as in the multi-date variant.
            adminOrgInfoMaps.clear();
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), exception.getMessage()));
        }
    }

    /**
     * Both overloads restrict on boid and delegate; taking a Collection lets both a List and the
     * input map's key set be passed.
     */
    private static DynamicObject[] getDynamicObjectList(Collection<Long> idList, Date date, String selectFiled) {
        QFilter idFilter = new QFilter("boid", "in", idList);
        return hisCommonQuery(date, selectFiled, idFilter);
    }

    private static DynamicObject[] getDynamicObjectList(Collection<Long> idList, Date startDate, Date endDate, String selectFiled) {
        QFilter idFilter = new QFilter("boid", "in", idList);
        return hisDateRangeQuery(startDate, endDate, selectFiled, idFilter);
    }

    /**
     * Range pre-filter for the multi-date lookup: datastatus "1" or "2", current-version flag '0',
     * and a date condition built from bsed <= endDate with and() on bsled >= startDate. The caller
     * re-checks every returned version against each requested day, so a row let through here that
     * covers none of them is dropped there.
     */
    private static DynamicObject[] hisDateRangeQuery(Date startDate, Date endDate, String selectFiled, QFilter filter) {
        // 过滤条件
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList("1", "2"));
        QFilter effectDateFilter = new QFilter("bsed", "<=", endDate);
        QFilter loseEffectDateFilter = new QFilter("bsled", ">=", startDate);
        effectDateFilter.and(loseEffectDateFilter);
        // 当前版本
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
        return ADMINORGHELPER.query(selectFiled, new QFilter[] {filter, dataStatusFilter, effectDateFilter,
                currentVersionFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * Point-in-time filter: a version matches when bsed and bsled both enclose the truncated day
     * of date, datastatus is "1" or "2" and the current-version flag is '0'. Used by the
     * single-date boid lookup and by the number lookup.
     */
    private static DynamicObject[] hisCommonQuery(Date date, String selectFiled, QFilter filter) {
        // 过滤条件
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList("1", "2"));
        QFilter effectDateFilter = new QFilter("bsed", "<=",
                HRDateTimeUtils.truncateDate(date));
        QFilter loseEffectDateFilter = new QFilter("bsled", ">=",
                HRDateTimeUtils.truncateDate(date));
        // 当前版本
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
        return ADMINORGHELPER.query(selectFiled, new QFilter[] {filter, dataStatusFilter, effectDateFilter, loseEffectDateFilter,
                currentVersionFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    //////////////////////////// beging query structure information interface ////////////////////////////////////
    /**
     * description 批量获取组织&结构信息 getCompanyAndDepartmentInfo
     *
     * @param idList
     * @param date
     * @param needLongInfo
     */
    public static Map<String, Map<String, Object>> batchQueryAdminOrgStruct(List<Long> idList, Date date, boolean needLongInfo) {
        // Validated entry to queryAdminOrgStruct. Errors are returned, not thrown: the map gets
        // one "error" entry holding a "msg" map, so callers must check that key, which cannot
        // clash with the numeric boid keys of a normal result.
        LOGGER.info(String.format(Locale.ROOT, "batchQueryAdminOrgStruct start : idList: %s, date: %s, needLongInfo: %s", idList, date, needLongInfo));
        try {
            Map<String, Map<String, Object>> adminOrgStructMaps = new HashMap<>();
            // needLongInfo is a primitive boxed into a non-null Boolean, so only a null idList or
            // date reaches this branch.
            if (emptyCheck(idList, date, needLongInfo)) {
                adminOrgStructMaps.put("error", getEmptyErrorMessage());
                return adminOrgStructMaps;
            }
            // More than 2000 ids gives the size error; exactly 2000 proceeds to the query.
            if (maximumCheck(idList, 2000L)) {
                adminOrgStructMaps.put("error", getMaxErrorMessage(2000));
                return adminOrgStructMaps;
            }
            LOGGER.info(String.format(Locale.ROOT, "batchQueryAdminOrgStruct end : %s", adminOrgStructMaps));
            return queryAdminOrgStruct(idList, date, needLongInfo);
        } catch (Exception ex) {
            LOGGER.error("getCompanyAndDepartmentInfo error", ex);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), ex.getMessage()));
        }
    }

    /**
     * needLongInfoFlag at true ,only return : id, boid, number, name, parentorg, structnumber, longnumber, longname, adminorgstructvid, sortcode
     * needLongInfoFlag at false ,only return : id, boid, number, name, parentorg, structnumber
     * 注意接口参数是boid
     *
     * @param idList            orgIDList
     * @param date              effective date
     * @param needLongInfoFlag  required long name
     * @return KV: boid : KV: k->infoField<String> v->value<Object>
     */
    public static Map<String , Map<String , Object>> queryAdminOrgStruct(List<Long> idList, Date date , boolean needLongInfoFlag){
        // Result keys are boids turned into strings. Duplicate ids are removed first, and an empty
        // list returns an empty map without querying.
        Map<String , Map<String , Object>> result = new HashMap<>();
        List<Long> distinctIdList = idList.stream().distinct().collect(Collectors.toList());
        if(distinctIdList.size() == 0){
            return result;
        }
        // select info and struct some field
        String infoSelectField = "id,boid,number,name,parentorg.id,structnumber";
        String structSelectField = "id,adminorg.id,structlongnumber,sortcode";
        // With long info the flow is: structure rows of the requested orgs for the date, then the
        // detail rows of every org named by any segment of those long numbers, ancestors included,
        // so names along each path can be looked up.
        if(needLongInfoFlag){
            // query structure info
            DynamicObject[] adminOrgStructs = queryAdminOrgHisStruct(structSelectField,distinctIdList,date);
            // query admin info
            DynamicObject[] adminOrgInfos = queryAdminHisInfo(infoSelectField,getStructNumberQFilter(adminOrgStructs),date);
            // 人事私有--structnumber -> name
            Map<String,String> structNumberVsName = Arrays.stream(adminOrgInfos)
                    .collect(Collectors.toMap(dy -> dy.getString("structnumber"), dy -> dy.getString("name")));
            // 人事私有--orgId -> DynamicObject
            Map<Long, DynamicObject> orgIdVsInfoDy = Arrays.stream(adminOrgInfos)
                    .collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));

            // Only structure rows whose org also has a detail row effective on the date produce an
            // entry; ancestor detail rows fetched above serve only the name lookup.
            for(DynamicObject adminOrgStruct : adminOrgStructs){
                Map<String,Object> infoMap = new HashMap<>();
                DynamicObject adminOrgInfo = orgIdVsInfoDy.get(adminOrgStruct.getLong("adminorg.id"));
                if(adminOrgInfo != null){
                    // id,boid,number,name,parentorg.id,structnumber - info
                    infoMap.put("id" , adminOrgInfo.getLong("id"));
                    infoMap.put("boid" , adminOrgInfo.getLong("boid"));
                    infoMap.put("number" , adminOrgInfo.getString("number"));
                    infoMap.put("name" , adminOrgInfo.getString("name"));
                    infoMap.put("parentorg" , adminOrgInfo.getLong("parentorg.id"));
                    infoMap.put("structnumber" , adminOrgInfo.getString("structnumber"));
                    // id,structlongnumber,sortcode - struct
                    infoMap.put("longnumber" , adminOrgStruct.getString("structlongnumber"));
                    // Example: long number "A!B!C" whose segments name Group, Sales and East
                    // becomes those three names joined by the configured separator.
                    infoMap.put("longname" , convertLongName(adminOrgStruct.getString("structlongnumber") , structNumberVsName));
                    infoMap.put("adminorgstructvid" , adminOrgStruct.getLong("id"));
                    infoMap.put("sortcode" , adminOrgStruct.getString("sortcode"));
                    result.put(adminOrgInfo.getString("boid") , infoMap);
                }
            }
        }else{
            // Without long info the structure entity is not queried; detail rows are fetched
            // straight by boid and longnumber, longname, adminorgstructvid and sortcode are left
            // out.
            QFilter boIdFilter = new QFilter("boid", "in", distinctIdList);
            DynamicObject[] adminOrgInfos = queryAdminHisInfo(infoSelectField,boIdFilter,date);
            for(DynamicObject dynamicObject : adminOrgInfos){
                Map<String,Object> infoMap = new HashMap<>();
                infoMap.put("id" , dynamicObject.getLong("id"));
                infoMap.put("boid" , dynamicObject.getLong("boid"));
                infoMap.put("number" , dynamicObject.getString("number"));
                infoMap.put("name" , dynamicObject.getString("name"));
                infoMap.put("parentorg" , dynamicObject.getLong("parentorg.id"));
                infoMap.put("structnumber" , dynamicObject.getString("structnumber"));
                result.put(String.valueOf(dynamicObject.getLong("boid")) , infoMap);
            }
        }
        return result;
    }

    /**
     * Starts from a 1 != 1 condition so that, when no structure row was found, the detail query
     * matches nothing instead of being unrestricted. Otherwise it lists every distinct
     * "!"-separated segment of all long numbers.
     */
    private static QFilter getStructNumberQFilter(DynamicObject[] adminOrgStructs){
        QFilter structNumberFilter = new QFilter("1", "!=", 1);
        List<String> structNumberList = Arrays.stream(adminOrgStructs).map(adminOrgStruct -> adminOrgStruct.getString("structlongnumber").split("!"))
                .flatMap(Arrays::stream).distinct().collect(Collectors.toList());
        if(structNumberList.size() != 0){
            structNumberFilter = new QFilter("structnumber", "in", structNumberList);
        }
        return structNumberFilter;
    }

    /**
     * Splits the long number on "!", looks up each segment's name and joins the non-empty names
     * with the separator from HaosOrgUnitServiceHelper. A segment with no effective detail row is
     * dropped, so with B missing "A!B!C" yields only the names of A and C.
     */
    private static String convertLongName(String structLongNumber , Map<String,String> structNumberVsName){
        String fullNameSep = HaosOrgUnitServiceHelper.getFullNameSep();
        return Arrays.stream(structLongNumber.split("!")).map(structNumberVsName::get).filter(HRStringUtils::isNotEmpty).collect(Collectors.joining(fullNameSep));
    }

    /**
     * Structure rows for the given org boids that are valid on date according to
     * AdminOrgHisServiceHelper.timeDateQueryFilter, restricted by ORG_STRUCT_FILTER to the org
     * structure.
     */
    private static DynamicObject[] queryAdminOrgHisStruct(String selectField, List<Long> idList, Date date){
        QFilter idFilter = new QFilter("adminorg", "in", idList);
        return STRUCTHELPER.queryOriginalArray(
                selectField
                , new QFilter[] {idFilter, AdminOrgHisServiceHelper.timeDateQueryFilter(date), StructProjectConstants.ORG_STRUCT_FILTER.get(),
                AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * Same point-in-time day test as hisCommonQuery, but with the caller's filter, only the
     * EFFECTING status, and queryOriginalArray instead of query.
     */
    private static DynamicObject[] queryAdminHisInfo(String selectFiled, QFilter dataFilter, Date date) {
        // 过滤条件
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),HisModelDataStatusEnum.EFFECTING.getStatus()));
        QFilter effectDateFilter = new QFilter("bsed", "<=",
                HRDateTimeUtils.truncateDate(date));
        QFilter loseEffectDateFilter = new QFilter("bsled", ">=",
                HRDateTimeUtils.truncateDate(date));
        // 当前版本
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '0');
        return ADMINORGHELPER.queryOriginalArray(selectFiled, new QFilter[] {dataFilter, dataStatusFilter, effectDateFilter, loseEffectDateFilter,
                currentVersionFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * get admin org info at the effectDate's range <br>
     * just Return: boId, id ,number, name, adminorgtype--id,name ,belongcompany-boid,establishmentdate,
     *              parentorg-id,corporateorg-id,companyarea-id,city-id,enable,bsed,bsled,datastatus,isvirtualorg  <br>
     * grouped by boid
     * @param boIdList
     * @param startDate  >= startDate
     * @param endDate  <= endDate
     */
    public static Map<Long, List<Map<String, Object>>> batchQueryOrgInfo(Date startDate , Date endDate , List<Long> boIdList){
        // Invalid input never throws here: an empty id list, a null bound, startDate after
        // endDate, or more than 2000 ids all return an empty map, and only the first case is
        // logged.
        if(CollectionUtils.isEmpty(boIdList) || Objects.isNull(startDate)|| Objects.isNull(endDate)){
            LOGGER.info(String.format(Locale.ROOT, "batchQueryOrgInfo() params are not valid, startDate: %s, endDate: %s, boIdList: %s, ", startDate, endDate, boIdList));
            return Maps.newHashMapWithExpectedSize(0);
        }
        if(startDate.compareTo(endDate) > 0){
            return Maps.newHashMapWithExpectedSize(0);
        }
        if(boIdList.size() > 2000){
            return Maps.newHashMapWithExpectedSize(0);
        }
        long startTime = System.currentTimeMillis();
        LOGGER.info(String.format(Locale.ROOT, "batchQueryOrgInfo() params startDate: %s, endDate: %s, boIdList: %s, ", startDate, endDate, boIdList));
        // Version lookup for the range is delegated to
        // AdminOrgHisServiceHelper.batchGetOrgHisInfo; each returned version becomes one flat map
        // below.
        final DynamicObject[] adminOrgDyns = AdminOrgHisServiceHelper.batchGetOrgHisInfo(startDate, endDate, boIdList);
        if(ObjectUtils.isEmpty(adminOrgDyns)){
            return Maps.newHashMapWithExpectedSize(0);
        }
        List<Map<String , Object>> list = Lists.newArrayListWithExpectedSize(adminOrgDyns.length);
        for(DynamicObject dy : adminOrgDyns){
            Map<String, Object> map = new HashMap<>(16);
            map.put("boid" , dy.getLong("boid"));
            map.put("id" , dy.getLong("id"));
            map.put("number" , dy.getString("number"));
            map.put("name" , dy.getString("name"));
            map.put("adminorgtype" , dy.getLong("adminorgtype.id"));
            map.put("adminorgtypename" , dy.getString("adminorgtype.name"));
            // belongcompany is read as its boid while the other references are read by id, so the
            // two kinds of value are not interchangeable.
            map.put("belongcompany" , dy.getLong("belongcompany.boid"));
            map.put("establishmentdate" , dy.getDate("establishmentdate"));
            map.put("parentorg" , dy.getLong("parentorg.id"));
            map.put("corporateorg" , dy.getLong("corporateorg.id"));
            map.put("companyarea" , dy.getLong("companyarea.id"));
            map.put("city" , dy.getLong("city.id"));
            map.put("enable" , dy.getString("enable"));
            map.put("bsed" , dy.getDate("bsed"));
            map.put("bsled" , dy.getDate("bsled"));
            map.put("datastatus" , dy.getString("datastatus"));
            // 是否虚拟行政组织
            map.put("isvirtualorg" , dy.getString("isvirtualorg"));
            list.add(map);
        }
        // Groups the flat maps by boid, so an org with three versions in the range maps to a list
        // of three maps in the order the rows came back.
        Map<Long,List<Map<String , Object>>> result = list.stream().collect(Collectors.groupingBy(map -> (Long) map.get("boid")));
        LOGGER.info(String.format(Locale.ROOT, "batchQueryOrgInfo() cost: %s milliseconds", (System.currentTimeMillis()-startTime)));
        return result;
    }

    /**
     * query sub org info , get all 【sub-org】 info when param's level is null ;
     * get the orgs themselves when level = 0 ;
     * otherwise get all 【sub-org】 info no more than level levels below the given orgs
     * @param orgIdList
     * @param date
     * @param level
     */
    public static List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIdList , Date date , Integer level){
        // Reads structure rows of the given orgs, then widens them by long-number prefix to their
        // sub orgs, trims by level when asked, and finally fetches detail rows through queryOrg.
        // An empty list or more than 2000 ids returns an empty list.
        LOGGER.info(String.format(Locale.ROOT, "batchQuerySubOrg() params orgIdList: %s, Date: %s", orgIdList, date));
        if(CollectionUtils.isEmpty(orgIdList)){
            return Lists.newArrayListWithExpectedSize(0);
        }
        if(orgIdList.size() > 2000){
            LOGGER.info("orgIdList more than 2000");
            return Lists.newArrayListWithExpectedSize(0);
        }
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
        final QFilter orgQFilter = new QFilter("adminorg", "in", orgIdList);
        // A null date means the current moment; the structure filter and the detail filter are
        // both built from it.
        final QFilter structFilter = AdminOrgHisServiceHelper.timeDateQueryFilter(date == null ? new Date() : date);
        final QFilter baseInfoFilter = AdminOrgHisServiceHelper.hisDateQueryFilter(date == null ? new Date() : date);
        // query orgId list struct info, structLongNumber and org's level
        final DynamicObjectCollection structCol =
                serviceHelper.queryOriginalCollection("adminorg.id,level,structlongnumber,sortcode", new QFilter[] {orgQFilter, structFilter,
                        StructProjectConstants.ORG_STRUCT_FILTER.get(), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
        // If none of the given orgs has a valid structure row, nothing is returned, even when
        // level is 0.
        if(ObjectUtils.isEmpty(structCol)) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        // level == 0 ,get org self
        if(level != null && level == 0){
            return queryOrg(structCol.stream()
                            .collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy, (x, y) -> x)), baseInfoFilter);
        }
        // filter unnecessary structlongnumbers
        List<String> structLongNumberList = structCol.stream().map(dy -> dy.getString("structlongnumber")).collect(Collectors.toList());
        LOGGER.info(String.format(Locale.ROOT, "Before filter structlongnumbers are: %s", structLongNumberList));
        // The prefix query below is built from this reduced list returned by
        // AdminOrgHisServiceHelper rather than from every structure row.
        structLongNumberList = AdminOrgHisServiceHelper.filterUnNecessaryStructLongNumber(structLongNumberList);
        LOGGER.info(String.format(Locale.ROOT, "After filter structlongnumbers are: %s", structLongNumberList));
        // sub structLongNumberList
        QFilter structLongNumberFilter = new QFilter("structlongnumber", "like", structLongNumberList.get(0) + "%");
        for(int i = 1; i < structLongNumberList.size(); i ++){
            structLongNumberFilter.or("structlongnumber", "like", structLongNumberList.get(i) + "%");
        }
        final DynamicObjectCollection subCol =
                serviceHelper.queryOriginalCollection("adminorg.id,level,structlongnumber,sortcode", new QFilter[] {structLongNumberFilter, structFilter,
                        StructProjectConstants.ORG_STRUCT_FILTER.get(), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
        // level == null , get all sub orgs
        if(level == null){
            return queryOrg(subCol.stream()
                    .collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy, (x, y) -> x)), baseInfoFilter);
        }
        // For a non-null level, a PatriciaTrie keyed by long number lets each given org collect
        // all sub rows sharing its prefix; a row is kept when its level is at most the given org's
        // level plus level. Example: a given org at level 2 with level 1 keeps itself and its rows
        // at level 3, dropping level 4 and below.
        PatriciaTrie<DynamicObject> patriciaTrie = new PatriciaTrie();
        for(DynamicObject subStructDy : subCol){
            patriciaTrie.put(subStructDy.getString("structlongnumber"), subStructDy);
        }
        Map<Long, DynamicObject> structMap = new HashMap<>(subCol.size());
        // use PatriciaTrie , filter orgs by level
        for(DynamicObject structDy : structCol){
            patriciaTrie.prefixMap(structDy.getString("structlongnumber")).values().stream()
                    .filter(dy -> structDy.getInt("level") + level >= dy.getInt("level"))
                    .forEach(subDy -> {
                        // Keyed by adminorg.id, so an org reached from two given orgs is kept
                        // once.
                        final DynamicObject object = structMap.put(subDy.getLong("adminorg.id"), subDy);
                    });
        }
        return queryOrg(structMap, baseInfoFilter);
    }

    /**
     * Fetches detail rows for the collected org boids with the caller's date filter joined to
     * hisVersionQueryFilter, then shapes each through getSubResultMap; result order follows the
     * query, not the structure.
     */
    private static List<Map<String, Object>> queryOrg(Map<Long, DynamicObject> structMap, QFilter dateFilter) {
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        final DynamicObjectCollection col = serviceHelper
                .queryOriginalCollection("name, number,boid, parentorg.id, enable,id,corporateorg.id,belongcompany.id, isvirtualorg",  new QFilter[] {new QFilter("boid", "in",
                        structMap.keySet()), dateFilter.and(AdminOrgHisServiceHelper.hisVersionQueryFilter()), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
        List<Map<String, Object>> result = new ArrayList<>(col.size());
        for(DynamicObject dy : col){
            result.add(getSubResultMap(dy , structMap));
        }
        return result;
    }

    /**
     * Uses camelCase keys unlike the other map-returning methods; structLongNumber and sortCode
     * are present only when the org has a row in structMap.
     */
    private static Map<String , Object> getSubResultMap(DynamicObject dy, Map<Long, DynamicObject> structMap){
        Map<String , Object> map = new HashMap<>(16);
        Long orgId = dy.getLong("boid");
        map.put("orgId" , orgId);
        map.put("orgNumber" , dy.getString("number"));
        map.put("orgName" , dy.getString("name"));
        map.put("parentOrgId" , dy.getLong("parentorg.id"));
        map.put("businessStatus" , dy.getString("enable"));
        map.put("id" , dy.getLong("id"));
        map.put("corporateOrgId" , dy.getLong("corporateorg.id"));
        map.put("belongCompanyId" , dy.getLong("belongcompany.id"));

        final DynamicObject structDy = structMap.get(orgId);
        if(structDy != null){
            map.put("structLongNumber" , structDy.getString("structlongnumber"));
            map.put("sortCode" , structDy.getString("sortcode"));
        }
        map.put("isvirtualorg",dy.getString("isvirtualorg"));
        return map;
    }

    /**
     * 行政组织查询
     * @param orgNumberList 行政组织编号
     * @param date 生效日期
     * @param selectFields
     */
    public static Map<String,DynamicObject> getAdminOrgInfoByNumber(List<String> orgNumberList, Date date, String selectFields) {

        // Looks up versions by org number instead of boid; an empty or null list returns an empty
        // map and other failures are rewrapped.
        try {
            LOGGER.info(String.format(Locale.ROOT, "getAdminOrgInfoByNumber start : orgIdList %s, date : %s", orgNumberList, date));
            if (CollectionUtils.isEmpty(orgNumberList)) {
                return new HashMap<>();
            }

            return  getAdminOrgInfo(orgNumberList, date, selectFields);
        } catch (Exception exception) {
            LOGGER.error("getAdminOrgInfoByNumber error", exception);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), exception.getMessage()));
        }
    }

    private static Map<String,DynamicObject> getAdminOrgInfo(List<String> orgNumberList, Date date , String selectFields){
        Map<String,DynamicObject> adminOrgInfoMaps = new HashMap<>(orgNumberList.size());
        // id, boid, name, number 4个基础字段
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = "id,boid,number,name,adminorgtype,belongcompany,parentorg,corporateorg,companyarea,city,workplace,adminorglayer,adminorgfunction,safelevel,safetype, isvirtualorg";
        }
        QFilter numberFilter = new QFilter("number", "in", orgNumberList);
        DynamicObject[] dynamicObjects = hisCommonQuery(date, selectFields, numberFilter);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String number = dynamicObject.getString("number");
            adminOrgInfoMaps.put(number,dynamicObject);
        }
        return adminOrgInfoMaps;
    }

    public static boolean checkClickView(String entityNumber,String fieldName) {
        // Asks the privacy center which desensitize strategy applies to fieldName of entity
        // entityNumber in the "LIST" context, evaluated against a new, empty instance of the
        // entity; only the "CLICKVIEW" strategy returns true.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicObject dynamicObject = new DynamicObject(entityType);
        FilterField filterField = FilterField.create(entityType, fieldName);
        String strategy = PrivacyCenterUtils.getDesensitizeStrategy(filterField.getFieldProp(), "LIST", dynamicObject);
        if ("CLICKVIEW".equals(strategy)) {
            return true;
        }
        return false;
    }

    /**
     * 获取人员信息
     * @param orgId
     */
    public static List<Map<String, Object>> getPersonInfo(String orgId) {
        // Calls the haos charge-person service queryPastChargeByOrgId for one org and today's day,
        // then resets date fields of each returned row through HisMainPeopleHelper. A null service
        // result gives an empty list, but a result without this org gives null. A non-numeric
        // orgId throws NumberFormatException, rewrapped as KDBizException.
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(0);
        try {
            Map<Long, List<Map<String, Object>>> serviceResult =
                (Map<Long, List<Map<String, Object>>>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSChargePersonService", "queryPastChargeByOrgId",
                    new Object[] {Collections.singletonList(Long.parseLong(orgId)), HRDateTimeUtils.truncateDate(new Date())});
            if (serviceResult != null) {
                result = serviceResult.get(Long.parseLong(orgId));
                if (result != null) {
                    result.forEach(HisMainPeopleHelper::resetDateField);
                }
            }
            return result;
        } catch (Exception ex) {
            LOGGER.error(ex);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), ex.getMessage()));
        }
    }

    /**
     * 根据过滤条件获取行政组织id列表
     * @param qFilter 过滤条件
     * @param isEnabled 是否启用
     */
    public static List<Long> getAllAdminOrgsByQFilter(QFilter qFilter, Boolean isEnabled) {
        QFilter[] filters;
        // isEnabled is unboxed, so a null value throws NullPointerException; true adds enable =
        // "1" to the caller's filter.
        if (isEnabled) {
            QFilter enableFilter = new QFilter("enable", "=", "1");
            filters = new QFilter[]{qFilter, enableFilter};
        } else {
            filters = new QFilter[]{qFilter};
        }
        DynamicObject[] allOrg =
                ADMINORGHELPER.queryOriginalArray("id", filters);
        // Returns the row id field, not boid, in query order.
        List<Long> orgList = Lists.newArrayListWithExpectedSize(allOrg.length);
        for (DynamicObject dyno : allOrg) {
            orgList.add(dyno.getLong("id"));
        }
        return orgList;
    }

    /**
     * 查询所有行政组织信息(起始行，查询条数)
     * 现有查询上限5000条，超出查询上限返回空列表
     * @param start 起始行
     * @param limit 总条数
     */
    public static Map<String, Object> queryAllAdminOrgInfo(int start, int limit) {

        // Pages through structure rows of the ADMINORG_STRUCT project joined to their detail rows,
        // ordered by level then detail id, starting at row start. "isover" tells the caller
        // whether this page is the last.
        Map<String, Object> returnDataMap = Maps.newHashMapWithExpectedSize(2);

        // Over the cap the call returns an empty page with isover false and an errorMsg instead of
        // throwing.
        if (limit > 5000) {
            returnDataMap.put("isover", false);
            returnDataMap.put("data", new ArrayList<>(0));
            returnDataMap.put("errorMsg", "The number of queries is less than 5000.");
            return returnDataMap;
        }

        HRBaseServiceHelper adminOrgStructHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        // 过滤条件
        QFilter structProjectFilter = new QFilter("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT);
        String selectField = "level,haos_adminorgdetail.id,haos_adminorgdetail.number,haos_adminorgdetail.name,haos_adminorgdetail.parentorg.id,haos_adminorgdetail.establishmentdate,haos_adminorgdetail.bsed,haos_adminorgdetail.enable,haos_adminorgdetail.isvirtualorg";
        int count = 0;
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(limit);
        // one extra row is fetched to tell whether more data remains
        try (DataSet dataSet = adminOrgStructHelper.queryMultiEntityDataSet(selectField,
                new QFilter[]{QFilterHelper.createValidTimeCurrentDataFilter(), structProjectFilter},
                "level,haos_adminorgdetail.id", true, start, limit + 1)) {

            while (dataSet.hasNext()) {
                Row org = dataSet.next();
                // count tallies every fetched row while only the first limit rows are kept.
                // Example: limit 100 with 101 rows fetched gives 100 maps and isover false; 40
                // rows fetched gives 40 maps and isover true.
                if (++count <= limit) {
                    Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(8);
                    dataMap.put("id", org.getLong("haos_adminorgdetail.id"));
                    dataMap.put("number", org.getString("haos_adminorgdetail.number"));
                    dataMap.put("name", org.getString("haos_adminorgdetail.name"));
                    dataMap.put("parentorg", org.getLong("haos_adminorgdetail.parentorg.id"));
                    dataMap.put("establishmentdate", org.getDate("haos_adminorgdetail.establishmentdate"));
                    dataMap.put("bsed", org.getDate("haos_adminorgdetail.bsed"));
                    dataMap.put("enable", org.getString("haos_adminorgdetail.enable"));
                    dataMap.put("level", org.getString("level"));
                    // 是否虚拟行政组织
                    dataMap.put("isvirtualorg", org.getString("haos_adminorgdetail.isvirtualorg"));
                    list.add(dataMap);
                }
            }
        } catch (Exception ex) {
            LOGGER.error(ex);
            throw new KDBizException(new ErrorCode(AdminOrgQueryServiceHelper.class.getName(), ex.getMessage()));
        }
        // With limit 0, one fetched row still makes isover false while data stays empty.
        returnDataMap.put("isover", count <= limit);
        returnDataMap.put("data", list);
        return returnDataMap;
    }
}
