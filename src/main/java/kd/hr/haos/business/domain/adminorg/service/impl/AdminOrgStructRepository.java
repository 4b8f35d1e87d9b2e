/*
 * Reads the rows that place administrative organisations in structure projects: each row's parent,
 * level, structure long number, validity dates and project. Every public method builds QFilter
 * conditions and runs them through the inherited serviceHelper, which returns rows as arrays or
 * collections. Subtree queries rely on one rule: a child's structlongnumber begins with its
 * ancestor's, so a prefix match (a LIKE with a trailing "%", or a PatriciaTrie prefix map) finds
 * the whole subtree. Callers get the one shared instance through getInstance. The instance keeps
 * no state of its own beyond what the base class holds.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.common.service.IRepository;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.trie.PatriciaTrie;

/**
 * Repository for the structure-history entity; callers use the shared singleton and pick projects,
 * dates and subtrees through the method arguments.
 */
public class AdminOrgStructRepository extends HAOSBaseRepository implements IRepository {
    private static final Log LOG = LogFactory.getLog(AdminOrgStructRepository.class);

    /**
     * Private so that the holder class below is the only place an instance is made; passes the
     * structure dynamic key up as the entity every serviceHelper call here works on.
     */
    private AdminOrgStructRepository() {
        super(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
    }

    /**
     * Holder idiom: the JVM initialises this nested class only on the first getInstance call, and
     * class initialisation runs once, so exactly one repository is created, lazily and without
     * explicit locking.
     */
    private static class Instance {
        private static AdminOrgStructRepository INSTANCE = new AdminOrgStructRepository();
    }

    public static AdminOrgStructRepository getInstance() {
        return AdminOrgStructRepository.Instance.INSTANCE;
    }

    @Override
    public DynamicObject[] queryPerformanceUpdateFields(Collection<Long> adminOrgIds) {
        QFilter orgFilter = new QFilter("adminorg", QCP.in, adminOrgIds);
        return serviceHelper.queryOriginalArray("adminorg as adminorg.id, level, structlongnumber",
                new QFilter[]{orgFilter, QFilterHelper.createTimeLineCurrentDataFilter(), StructProjectConstants.ORG_STRUCT_FILTER.get(),
                        AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * Same as the five-argument overload with the project fixed to
     * AdminOrgConstants.ADMINORG_STRUCT.
     */
    public DynamicObjectCollection queryHisColByBoDate(Set<Long> boSet, Date startDate, Date endDate) {
        return queryHisColByBoDate(boSet, startDate, endDate, AdminOrgConstants.ADMINORG_STRUCT);
    }

    /**
     * Returns each matching org's rows whose validity range overlaps [startDate, endDate], so one
     * org can yield several rows when its position changed inside the window.
     */
    public DynamicObjectCollection queryHisColByBoDate(Set<Long> boSet, Date startDate, Date endDate, Long structProjectId) {
        QFilter qFilter = new QFilter("adminorg", QCP.in, boSet);
        qFilter.and(QFilterHelper.createOverlapsTimeLineFilter(startDate, endDate));
        qFilter.and("structproject", QCP.equals, structProjectId);
        return serviceHelper.queryOriginalCollection("adminorg.id,structlongnumber", qFilter.toArray());
    }

    /**
     * @param likeStructLongNumberSet    用于like查询
     * @param equalsStructLongNumberSet  用于in查询
     */
    public DynamicObjectCollection queryHisColBySLN(Set<String> likeStructLongNumberSet, Set<String> equalsStructLongNumberSet, Date startDate, Date endDate) {
        // Defaults the project to AdminOrgConstants.ADMINORG_STRUCT.
        return queryHisColBySLN(likeStructLongNumberSet, equalsStructLongNumberSet, startDate, endDate, AdminOrgConstants.ADMINORG_STRUCT);
    }

    public DynamicObjectCollection queryHisColBySLN(Set<String> likeStructLongNumberSet, Set<String> equalsStructLongNumberSet, Date startDate, Date endDate, Long structProjectId) {
        // The exact-match IN and every prefix LIKE are joined with OR on this one filter, so a row
        // is kept if it matches any of them; e.g. equals {"X"} and like {"01"} keeps "X", "01" and
        // "0105".
        QFilter qFilter = new QFilter("structlongnumber", QCP.in, equalsStructLongNumberSet);
        if (!CollectionUtils.isEmpty(likeStructLongNumberSet)) {
            likeStructLongNumberSet.forEach(sln -> qFilter.or("structlongnumber", QCP.like, sln + "%"));
        }
        // Passed as a separate array element, the date overlap and project condition are ANDed
        // with the whole OR group above, not with its last term.
        QFilter dateQFilter = QFilterHelper.createOverlapsTimeLineFilter(startDate, endDate);
        dateQFilter.and("structproject", QCP.equals, structProjectId);
        return serviceHelper.queryOriginalCollection("id,adminorg.id,parentorg.id,startdate,enddate,structlongnumber,index", new QFilter[]{qFilter, dateQFilter});
    }

    public DynamicObject loadByAdminOrgAndDate(Long orgId, Date date) {
        // Both ends are inclusive: a row that starts or ends on the given date is still found.
        // Only the default project and the admin-org classification are searched.
        QFilter qFilter = new QFilter("adminorg", QCP.equals, orgId);
        qFilter.and("startdate", QCP.less_equals, date).and("enddate", QCP.large_equals, date);
        qFilter.and("structproject", QCP.equals, AdminOrgConstants.ADMINORG_STRUCT);
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.loadDynamicObject(qFilter);
    }

    public DynamicObject[] queryArray(String fields, QFilter[] qFilters) {
        return serviceHelper.query(fields, qFilters);
    }

    /**
     * Returns current rows of virtual orgs in the given project, without any enable or status
     * condition.
     */
    public DynamicObject[] queryOriVirtualOrgByStructProId(String fields, Long structProjectId) {
        QFilter filter = new QFilter("adminorg.isvirtualorg", QCP.equals, "1");
        filter.and(new QFilter("structproject.id", QCP.equals, structProjectId));
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        return serviceHelper.queryOriginalArray(fields, new QFilter[]{filter});
    }

    /**
     * Two steps: first find the project's current root row belonging to an enabled,
     * current-version org with status "C", then fetch every row whose long number starts with the
     * root's. If no such root exists, the result is an empty array and no second query runs.
     */
    public DynamicObject[] queryStructInfoByStruct(String fields, Long structId, String orderBy) {
        QFilter structQf = new QFilter("structproject", QCP.equals, structId);
        QFilter enableQf = new QFilter("adminorg.enable", QCP.equals, "1");
        QFilter isCurrentVersionQF = new QFilter("adminorg.iscurrentversion", QCP.equals, "1");
        QFilter statusQF = new QFilter("adminorg.status", QCP.equals, "C");
        QFilter isRootQF = new QFilter("isroot", QCP.equals, "1");
        //查询根节点组织结构
        DynamicObject rootOrgStruct = this.serviceHelper.loadDynamicObject(new QFilter[]{structQf, enableQf, isCurrentVersionQF, statusQF, isRootQF, QFilterHelper.createTimeLineCurrentDataFilter()});
        if (null != rootOrgStruct) {
            String structLongNumber = rootOrgStruct.getString("structlongnumber");
            QFilter structLongNumberQF = new QFilter("structlongnumber", QCP.like, structLongNumber + "%");
            return this.serviceHelper.query(fields, new QFilter[]{structQf, enableQf, isCurrentVersionQF, statusQF,
                    structLongNumberQF, QFilterHelper.createTimeLineCurrentDataFilter()}, orderBy);
        }
        return new DynamicObject[0];
    }

    /**
     * Unlike queryStructInfoByStruct, the root lookup leaves out the enable condition, so a
     * disabled root still anchors the subtree. The children are still filtered by enable, and rows
     * are loaded through load rather than query.
     */
    public DynamicObject[] queryStructInfoByStructWithEnable(String fields, Long structId, String orderBy) {
        QFilter structQf = new QFilter("structproject", QCP.equals, structId);
        QFilter enableQf = new QFilter("adminorg.enable", QCP.equals, "1");
        QFilter isCurrentVersionQF = new QFilter("adminorg.iscurrentversion", QCP.equals, "1");
        QFilter statusQF = new QFilter("adminorg.status", QCP.equals, "C");
        QFilter isRootQF = new QFilter("isroot", QCP.equals, "1");
        //查询根节点组织结构
        DynamicObject rootOrgStruct = this.serviceHelper.loadDynamicObject(new QFilter[]{structQf, isCurrentVersionQF, statusQF, isRootQF, QFilterHelper.createTimeLineCurrentDataFilter()});
        if (null != rootOrgStruct) {
            String structLongNumber = rootOrgStruct.getString("structlongnumber");
            QFilter structLongNumberQF = new QFilter("structlongnumber", QCP.like, structLongNumber + "%");
            return this.serviceHelper.load(fields, new QFilter[]{structQf, enableQf, isCurrentVersionQF, statusQF,
                    structLongNumberQF, QFilterHelper.createTimeLineCurrentDataFilter()}, orderBy);
        }
        return new DynamicObject[0];
    }

    //查询有效组织结构
    public DynamicObject[] queryEffStructInfo(String fields) {
        //默认只查组织结构
        QFilter filter = StructProjectConstants.ORG_STRUCT_FILTER.get();
        // Sorting by structlongnumber puts every org ahead of its descendants, since a string
        // sorts before any longer string it prefixes.
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.query(fields, new QFilter[]{filter}, "structlongnumber");
    }

    /**
     * Current rows of the given orgs in the organisation-structure project, limited to the
     * admin-org classification.
     */
    public DynamicObject[] queryEffStructInfoByOrgId(String fields, Collection<Long> orgIds) {
        QFilter filter = new QFilter("adminorg", QCP.in, orgIds);
        filter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.query(fields, new QFilter[]{filter});
    }

    /**
     * Builds the same conditions as queryEffStructInfoByOrgId.
     */
    public DynamicObject[] queryEffAndTempStructInfoByOrgId(String fields, Collection<Long> orgIds) {
        QFilter filter = new QFilter("adminorg", QCP.in, orgIds);
        filter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.query(fields, new QFilter[]{filter});
    }

    public DynamicObject[] queryOriginStructInfoLikeStructLongNum(String fields, List<String> structLongNumberList) {
        // An empty or null list returns at once, before any database work.
        if(CollectionUtil.isEmpty(structLongNumberList)){
            return new DynamicObject[]{};
        }
        //先查询出对应的组织架构长编码关系数据
        String sql = "select fid as id ,fstructlongnumber as structlongnumber from T_HAOS_ADMINSTRUCT  where fstructprojectid = 1010 AND fiscurrentdata='1' and fotclassifyid = 1010";
        List<Map<String,Object>> list = new ArrayList<>();
        // try-with-resources closes the DataSet even if reading a row throws.
        try(DataSet dataSet = HRDBUtil.queryDataSet("haos_useStaffSearch", new DBRoute("hr"), sql, new Object[0])){
            for(Row row : dataSet){
                long id = row.getLong("id");
                String structLongNumber = row.getString("structlongnumber");
                Map<String,Object> map = new HashMap<>();
                map.put("id",id);
                map.put("structLongNumber",structLongNumber);
                list.add(map);
            }
        }
        //放到字前缀树中
        PatriciaTrie<Map<String, Object>> patriciaTrie =
                list.stream().collect(Collectors.toMap(map->(String) map.get("structLongNumber"),dyn->dyn,(value,value2)->value, PatriciaTrie::new));

        Set<Long> idList = new HashSet<>();
        //获取对应结构中的子结点
        for(String structNumber : structLongNumberList){
            // prefixMap returns every key that starts with the given number, the number itself
            // included; e.g. keys "A", "AB", "AC", "B" with input "A" give the ids of A, AB and
            // AC.
            SortedMap<String,Map<String,Object>> sortedMap = patriciaTrie.prefixMap(structNumber);
            sortedMap.forEach((key,map)->{
                // A Set, so an org reached through several overlapping input prefixes is collected
                // once.
                idList.add((Long) map.get("id"));
            });
        }

        // The second query loads the requested fields for only the ids collected above.
        QFilter idFilter = new QFilter("id", QCP.in,idList);
        return serviceHelper.queryOriginalArray(fields, new QFilter[]{idFilter});
    }

    /**
     * Turns structure numbers into long numbers, then reuses the trie lookup to gather each org's
     * subtree.
     */
    public DynamicObject[] queryOriginStructInfoLikeStructNum(String fields, List<String> structNumberList) {
        if(CollectionUtil.isEmpty(structNumberList)){
            return new DynamicObject[]{};
        }
        // Searches the admin-org entity, not the structure entity this repository is bound to,
        // keeping only current versions with datastatus "1".
        HRBaseServiceHelper helper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        QFilter structNumberFilter = new QFilter("structnumber", QCP.in,structNumberList);
        QFilter versionFilter = new QFilter("iscurrentversion", QCP.equals,"1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals,"1");
        DynamicObject[] adminorgs = helper.queryOriginalArray("structlongnumber"
                        ,new QFilter[]{structNumberFilter,versionFilter,dataStatusFilter});
        List<String> structLongNumberList = Arrays.stream(adminorgs)
                .map(dyn->dyn.getString("structlongnumber"))
                .collect(Collectors.toList());
        // If no org matched, the list is empty and the delegate returns an empty array.
        return queryOriginStructInfoLikeStructLongNum(fields,structLongNumberList);
    }

    /**
     * Matches rows by structure number or org id, then limits them to the project's current rows
     * of enabled orgs.
     */
    public DynamicObject[] queryOriginStructInfoLikeStructNumOrOrgIds(String fields, List<String> structNumberList
            , List<Long> orgIds, Long structId,String orderby){
        QFilter structNumberFilter = null;
        if(!CollectionUtils.isEmpty(structNumberList)){
            for(String structNumber : structNumberList){
                if(structNumberFilter == null){
                    // The pattern has "%" on both sides, so the number may appear anywhere in the
                    // long number, not only as its prefix.
                    structNumberFilter = new QFilter("structlongnumber",QCP.like,"%" + structNumber + "%");
                    continue;
                }
                structNumberFilter.or(new QFilter("structlongnumber",QCP.like,"%" + structNumber + "%"));
            }
        }
        // Org ids are ORed in with the number matches, so a row qualifies through either route.
        if(!CollectionUtils.isEmpty(orgIds)){
            if(structNumberFilter == null){
                structNumberFilter = new QFilter("adminorg",QCP.in,orgIds);
            }else{
                structNumberFilter.or(new QFilter("adminorg",QCP.in,orgIds));
            }
        }
        QFilter structFilter = new QFilter("structproject",QCP.equals,structId);
        QFilter enableFilter = new QFilter("adminorg.enable",QCP.equals,"1");
        // With no numbers and no ids there is no narrowing condition: every current enabled row of
        // the project is returned.
        if(structNumberFilter == null){
            return serviceHelper.queryOriginalArray(fields,new QFilter[]{QFilterHelper.createTimeLineCurrentDataFilter()
                    ,structFilter,enableFilter},orderby);
        }else{
            return serviceHelper.queryOriginalArray(fields,new QFilter[]{structNumberFilter,QFilterHelper.createTimeLineCurrentDataFilter()
                    ,structFilter,enableFilter},orderby);
        }
    }

    @Deprecated
    public DynamicObject[] queryOriginal(String selectFields, QFilter[] filters) {
        return serviceHelper.queryOriginalArray(selectFields, filters);
    }

    public DynamicObject[] queryOriginal(String selectFields, QFilter[] filters, String orderBy) {
        return serviceHelper.queryOriginalArray(selectFields, filters, orderBy);
    }

    /**
     * 根据时间戳和组织架构层级查找组织架构
     */
    public DynamicObject[] queryOriginalByLevelAndDate(String selectFields, int level, Date date) {
        // Keeps rows whose level is at most the given value, valid at the single date, in the
        // organisation-structure project and admin-org classification.
        QFilter levelFilter = new QFilter("level", QCP.less_equals, level);
        QFilter dateFilter = QFilterHelper.createTimeLineFilterByOnePoint(date);
        return serviceHelper.queryOriginalArray(selectFields,
                new QFilter[]{dateFilter, StructProjectConstants.ORG_STRUCT_FILTER.get(), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER, levelFilter});
    }

    public DynamicObject[] queryOriginalByLevel(String selectFields, int level) {
        // Same level rule as above, but reads current data instead of a point in time.
        QFilter levelFilter = new QFilter("level", QCP.less_equals, level);
        return serviceHelper.queryOriginalArray(selectFields,
                new QFilter[]{QFilterHelper.createTimeLineCurrentDataFilter(), StructProjectConstants.ORG_STRUCT_FILTER.get()
                        , AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER, levelFilter});
    }

    /**
     * Uses the inherited start and end date filters on queryDate to pick the rows valid at that
     * moment.
     */
    public DynamicObject[] queryStructHisByIdAndProjId(String selectField, List<Long> orgIds, Date queryDate, Long structProjectId) {
        QFilter filter = new QFilter("adminorg.id", QCP.in, orgIds);
        filter.and(startDateFilter(queryDate)).and(endDateFilter(queryDate));
        filter.and("structproject", QCP.equals, structProjectId);
        return serviceHelper.query(selectField, new QFilter[]{filter});
    }

    public DynamicObject[] queryHisByStructLongNumberAndProjId(String selectField, List<String> structLongNumbers, Date queryDate, Long structProjectId) {
        // An empty or null list returns null, not an empty array, so callers must check for null.
        if (CollectionUtils.isEmpty(structLongNumbers)) {
            return null;
        }
        // Starts the chain with the first prefix and ORs the others in; e.g. ["01", "02"] keeps
        // "01…" or "02…".
        QFilter structLongNumberFilter = new QFilter("structlongnumber", QCP.like, structLongNumbers.get(0) + "%");
        if (structLongNumbers.size() > 1) {
            for (int i = 1; i < structLongNumbers.size(); i++) {
                structLongNumberFilter.or("structlongnumber", QCP.like, structLongNumbers.get(i) + "%");
            }
        }
        return queryHisByProjIdAndFilter(selectField, queryDate, structProjectId, structLongNumberFilter);
    }

    /**
     * otherFilter goes in as its own array element, so it is ANDed with the project and date
     * conditions.
     */
    public DynamicObject[] queryHisByProjIdAndFilter(String selectField, Date queryDate, Long structProjectId, QFilter otherFilter) {
        QFilter filter = new QFilter("structproject", QCP.equals, structProjectId);
        filter.and(startDateFilter(queryDate)).and(endDateFilter(queryDate));
        // 组织结构方案(1010)以外的方案只查启用的组织
        if (1010L != structProjectId) {
            filter.and(new QFilter("adminorg.enable", QCP.equals, "1"));
        }
        return serviceHelper.queryOriginalArray(selectField, new QFilter[]{filter, otherFilter});
    }

    /**
     * An empty or null orgSet skips the org condition and returns current rows for all orgs in the
     * listed projects.
     */
    public DynamicObject[] queryByStructProjectAndOrg(String selectFields, Set<Long> structProjectSet, Set<Long> orgSet) {
        QFilter qFilter = new QFilter("structproject", QCP.in, structProjectSet);
        if (!CollectionUtils.isEmpty(orgSet)) {
            qFilter.and(new QFilter("adminorg", QCP.in, orgSet));
        }
        qFilter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        return serviceHelper.query(selectFields, qFilter.toArray());
    }

    public DynamicObjectCollection queryColByOrgAndStructProject(String selectFields, Set<Long> set, Long structProjectId) {
        QFilter filter = new QFilter("adminorg", QCP.in, set);
        filter.and("structproject", QCP.equals, structProjectId);
        // Sorted by startdate ascending.
        return serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{filter, QFilterHelper.createTimeLineCurrentDataFilter()}, "startdate asc");
    }

    /**
     * Like queryColByOrgAndStructProject but limited to enabled orgs, with no ordering.
     */
    public DynamicObjectCollection queryEnabledColByOrgAndStructProject(String selectFields, Set<Long> set, Long structProjectId) {
        QFilter filter = new QFilter("adminorg", QCP.in, set);
        filter.and("structproject", QCP.equals, structProjectId);
        filter.and(new QFilter("adminorg.enable", QCP.equals, "1"));
        return serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{filter, QFilterHelper.createTimeLineCurrentDataFilter()});
    }

    /**
     * @param permQFilter     权限过滤
     * @param otherQFilter    其它配置过滤
     */
    public DynamicObjectCollection queryValidColByStructProject(String selectFields, Long structProjectId, QFilter permQFilter, QFilter otherQFilter, String orderBys) {
        // Base conditions: current data, current version, status "C". A caller-supplied
        // otherQFilter replaces the default enable = "1" check instead of adding to it.
        QFilter filter = new QFilter("structproject", QCP.equals, structProjectId);
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        filter.and("adminorg.iscurrentversion", QCP.equals, '1');
        filter.and(new QFilter("adminorg.status", QCP.equals, "C"));
        if (otherQFilter == null) {
            filter.and(new QFilter("adminorg.enable", QCP.equals, "1"));
        } else {
            filter.and(otherQFilter);
        }
        if (permQFilter != null) {
            filter.and(permQFilter);
        }
        //拼上根节点的权限过滤,查询有可能存在没有维护根节点的情况
        QFilter rootFilter = new QFilter("isroot", QCP.equals, "1");
        // rootFilter is isroot AND every condition above, permission filter included, so the root
        // must pass the same checks as the rows it anchors.
        rootFilter.and(filter);
        LOG.info("queryValidColByStructProject_rootFilter_{}", rootFilter.toString());
        DynamicObjectCollection rootDyc = serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{rootFilter});
        if (!rootDyc.isEmpty()) {
            // Only the first root returned is used; the final query is limited to the subtree
            // under that root's long number.
            DynamicObject rootOrg = rootDyc.get(0);
            filter.and(new QFilter("structlongnumber", QCP.like, rootOrg.getString("structlongnumber") + "%"));
            LOG.info("queryValidColByStructProject_filter_{}", filter.toString());
        } else {
            //没有根节点直接返回
            if (permQFilter == null) {
                return new DynamicObjectCollection();
            }
        }
        // An empty orderBys means no ordering is passed to the query.
        return HRStringUtils.isEmpty(orderBys) ? serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{filter})
                : serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{filter}, orderBys);
    }

    /***
     * 非已选组织的下级组织
     */
    public DynamicObject querySubDyBySLN(Set<String> likeStructLongNumberSet, Set<Long> orgSet, Long structProjectId) {
        // Seeds the OR chain with a condition that never holds, so only the prefix terms added
        // next can select rows; an empty set therefore matches nothing.
        QFilter qFilter = new QFilter("1", QCP.not_equals, 1);
        // Each long number gets "!%" appended as its LIKE pattern.
        likeStructLongNumberSet.forEach(sln -> qFilter.or("structlongnumber", QCP.like, sln + "!%"));
        QFilter notOrgFilter = new QFilter("adminorg", QCP.not_in, orgSet);
        QFilter dateQFilter = QFilterHelper.createTimeLineCurrentDataFilter().and("structproject", QCP.equals, structProjectId)
                .and(new QFilter("adminorg.enable", QCP.equals, "1"));
        // Returns at most one row from the matches outside orgSet, current, in the project and
        // enabled.
        return this.serviceHelper.queryOriginalOne("adminorg.id,structlongnumber", new QFilter[]{qFilter, notOrgFilter, dateQFilter});
    }

    public DynamicObject[] queryOriginalHisStructByOrgIdAndLevel(String selectField, Collection<Long> orgIds, Integer level,
                                                                 Date queryDate, Long structProjectId) {
        // Keeps rows whose level is at least the given value, filtered to queryDate by
        // AdminOrgHisServiceHelper's time filter and to the project.
        QFilter filter = new QFilter("adminorg.id", QCP.in, orgIds);
        filter.and("level", QCP.large_equals, level).and(AdminOrgHisServiceHelper.timeDateQueryFilter(queryDate));
        filter.and(new QFilter("structproject", QCP.equals, structProjectId));
        return serviceHelper.queryOriginalArray(selectField, new QFilter[]{filter});
    }

    public DynamicObject[] queryOriginalHisStructByOrgNumberAndLevel(String selectField, Collection<String> orgNumbers, Integer level,
                                                                     Date queryDate, Long structProjectId) {
        // Same as the id variant, but matches orgs by their number.
        QFilter filter = new QFilter("adminorg.number", QCP.in, orgNumbers);
        filter.and("level", QCP.large_equals, level).and(AdminOrgHisServiceHelper.timeDateQueryFilter(queryDate));
        filter.and(new QFilter("structproject", QCP.equals, structProjectId));
        return serviceHelper.queryOriginalArray(selectField, new QFilter[]{filter});
    }

    /**
     * Returns true when the project has at least one current row whose parentorg is not 0.
     */
    public Boolean isRootOrgMaintain(Long structProjectId) {
        QFilter filter = new QFilter("structproject", QCP.equals, structProjectId);
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        filter.and("parentorg", QCP.not_in, 0L);
        return serviceHelper.isExists(filter);
    }

    /**
     * If several current rows match, only one is returned.
     */
    public DynamicObject queryCurrOneByOrgId(String selectField, Long orgId, Long structProjectId) {
        QFilter filter = new QFilter("adminorg", QCP.equals, orgId);
        filter.and(new QFilter("structproject", QCP.equals, structProjectId));
        filter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        return serviceHelper.queryOriginalOne(selectField, new QFilter[]{filter});
    }

    /**
     * 根据组织id、结构方案 和 时间点(相同过滤条件) 获取历史数据
     */
    public DynamicObject[] queryHisByOrgId(String selectField, Set<Long> orgIdSet, Long structProjectId, Date date) {
        // Every org is checked against the same single date and project.
        QFilter filter = new QFilter("adminorg", QCP.in, orgIdSet);
        filter.and(QFilterHelper.createTimeLineFilterByOnePoint(date)).and(new QFilter("structproject", QCP.equals, structProjectId));
        return this.serviceHelper.query(selectField, new QFilter[]{filter});
    }

    public DynamicObjectCollection queryColByStructAndQFilter(String selectFields, Long structProjectId, QFilter qFilter) {
        QFilter commonQFilter = new QFilter("structproject", QCP.equals, structProjectId);
        commonQFilter.and(QFilterHelper.createTimeLineCurrentDataFilter());
        // Enable values "10" and "1" both count as enabled here.
        commonQFilter.and("adminorg.enable", QCP.in, Arrays.asList("10", "1"));
        return serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{commonQFilter, qFilter});
    }

    /**
     * Finds the project's root row valid at queryDate, accepting the same two enable values as
     * above.
     */
    public DynamicObject queryRootByStructId(String selectFields, Long structProjectId, Date queryDate) {
        QFilter commonQFilter = new QFilter("structproject", QCP.equals, structProjectId);
        commonQFilter.and(new QFilter("isroot", QCP.equals, "1"));
        commonQFilter.and(QFilterHelper.createTimeLineFilterByOnePoint(queryDate));
        commonQFilter.and("adminorg.enable", QCP.in, Arrays.asList("10", "1"));
        return serviceHelper.queryOriginalOne(selectFields, new QFilter[]{commonQFilter});
    }

    public DynamicObject[] queryOriginalEnableOtherStruct(String selectFields, Collection<Long> structProjectIdSet, Collection<Long> orgIds) {
        QFilter adminFilter = new QFilter("adminorg", QCP.in, orgIds);
        // Project 1010 is always excluded, even when it appears in structProjectIdSet.
        QFilter structProjectQFilter = new QFilter("structproject", QCP.in, structProjectIdSet).and("structproject", QCP.not_equals, 1010L);
        QFilter enableFilter = new QFilter("adminorg.enable", QCP.in, "1");
        return this.serviceHelper.queryOriginalArray(selectFields, new QFilter[]{adminFilter, enableFilter, structProjectQFilter, QFilterHelper.createTimeLineCurrentDataFilter()});
    }

    public DynamicObject[] queryOriginalDisableOtherStruct(String selectFields, Collection<Long> structProjectIdSet, Collection<Long> orgIds) {
        QFilter adminFilter = new QFilter("adminorg", QCP.in, orgIds);
        // This enable condition is on the structure row's own enable field, not on adminorg.enable
        // as in the method above.
        QFilter enableFilter = new QFilter("enable", QCP.in, "0");
        QFilter structProjectQFilter = new QFilter("structproject", QCP.in, structProjectIdSet).and("structproject", QCP.not_equals, 1010L);
        return this.serviceHelper.queryOriginalArray(selectFields, new QFilter[]{adminFilter, enableFilter, structProjectQFilter, QFilterHelper.createTimeLineCurrentDataFilter()});
    }
}
