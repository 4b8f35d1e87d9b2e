/*
 * Turns a list QueryBuilder into remaining-staff query models and returns the count service or the
 * page service that runs them. Incoming filters are split by side. Filters on stafftype are
 * matched against haos_remainstafflist records to decide whether a side is queried at all. Filters
 * on adminorg.id are rewritten into one adminorg.boid filter, and the staff cycle's own duty-org
 * or use-org filter is always appended. The page service also gets start, limit, the order
 * expression and a sort-code filter. setStaffBO, and setRealOrderByExp for the page service, must
 * be called before building.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.staff.models.RemainStaffBO;
import kd.hr.haos.business.domain.staff.models.RemainStaffQueryBO;
import kd.hr.haos.business.domain.staff.service.IRemainStaffQueryService;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class RemainStaffQueryFactory {
    /**
     * Supplies the staff id, modify time and staff cycle filters that both builders read.
     */
    private RemainStaffBO staffBO;
    private String realOrderByExp;

    /**
     * The count model carries only the two side filters; start, limit, order and sort-code filter
     * are left unset because count reads only the two side filters.
     */
    public IRemainStaffQueryService buildCountService(QueryBuilder queryBuilder) {
        RemainStaffQueryBO queryModel = new RemainStaffQueryBO();
        queryModel.setUseOrgFilter(convert4UseOrg(queryBuilder.getFilters()));
        queryModel.setDutyOrgFilter(convert4DutyOrg(queryBuilder.getFilters()));

        RemainStaffCountService remainStaffCountRepository = new RemainStaffCountService();
        remainStaffCountRepository.setQueryModel(queryModel);
        return remainStaffCountRepository;
    }

    public IRemainStaffQueryService buildQueryDataService(QueryBuilder queryBuilder) {
        // Collects the use-org boids linked to the staff; they restrict the sort-code query to
        // those orgs.
        DynamicObject[] useOrgDetails = UseOrgDetailRepository.getInstance()
                .queryUseOrgDetailByStaffId("useorgbo", staffBO.getStaffId());
        List<Long> useOrgBoList = Arrays.stream(useOrgDetails)
                .map((dy) -> dy.getLong("useorgbo"))
                .collect(Collectors.toList());

        RemainStaffQueryBO queryModel = new RemainStaffQueryBO();
        queryModel.setStart(queryBuilder.getStart());
        queryModel.setLimit(queryBuilder.getLimit());
        //设置排序
        queryModel.setOrderBys(realOrderByExp);
        queryModel.setUseOrgFilter(convert4UseOrg(queryBuilder.getFilters()));
        queryModel.setDutyOrgFilter(convert4DutyOrg(queryBuilder.getFilters()));
        // Pairs the boid restriction with a history-version filter built from the staff's modify
        // time.
        queryModel.setSortCodeFilter(Lists.newArrayList(
                new QFilter("boid","in",useOrgBoList),
                QFilterHelper.createValidHisVersionFilterByOnePoint(staffBO.getModifyTime())));
        queryModel.setStaffBO(staffBO);

        RemainStaffQueryDataService remainStaffQueryRepository = new RemainStaffQueryDataService();
        remainStaffQueryRepository.setQueryModel(queryModel);
        return remainStaffQueryRepository;
    }

    /**
     * Order of steps: stafftype filters are resolved first, then adminorg.id filters are
     * rewritten, then the cycle filter is appended, so the cycle filter itself is never rewritten.
     */
    private List<QFilter> convert4DutyOrg(QFilter[] filters) {
        List<QFilter> qFilterList = convertStaffTypeOrgFilter(filters,"dutyorg");
        convertAdminOrgF7Filter(qFilterList);
        qFilterList.add(staffBO.getStaffCycle().getDutyOrgQFilter());
        return qFilterList;
    }

    private List<QFilter> convert4UseOrg(QFilter[] filters) {
        List<QFilter> qFilterList = convertStaffTypeOrgFilter(filters,"useorg");
        convertAdminOrgF7Filter(qFilterList);
        qFilterList.add(staffBO.getStaffCycle().getUseOrgQFilter());
        return qFilterList;
    }

    private List<QFilter> convertStaffTypeOrgFilter(QFilter[] filters,String staffType) {
        // Splits the incoming filters into those on stafftype and all others.
        Map<Boolean, List<QFilter>> staffTypeVsFilterList = Arrays.stream(filters)
                .collect(Collectors.groupingBy((filter) -> HRStringUtils.equals("stafftype", filter.getProperty())));
        //不是过滤的人员类型
        List<QFilter> generalFilterList = staffTypeVsFilterList.getOrDefault(false, new ArrayList<>());
        //过滤的是人员类型
        List<QFilter> staffTypeQFilterList = staffTypeVsFilterList.getOrDefault(true, Collections.emptyList());

        // Loads the haos_remainstafflist records matched by the stafftype filters.
        DynamicObject[] remainStaffDys = RemainStaffRepository.getInstance()
                .load(staffTypeQFilterList);
        //没有过滤人员类型
        if(remainStaffDys.length==0){
            // When no record is returned, the side keeps its general filters and is queried
            // normally.
            return generalFilterList;
        }

        // The duty-org side looks for a record with id 1010, and the use-org side for a record
        // with id 1020.
        Predicate<DynamicObject> matchPredicate;
        if("dutyorg".equals(staffType)){
            matchPredicate = dy -> dy.getLong("id")==1010;
        }else{
            matchPredicate = dy -> dy.getLong("id")==1020;
        }

        // Example: if the stafftype filter returns only record 1010, the duty-org side keeps its
        // general filters. The use-org side's list is then replaced by the single filter from
        // create1NotEquals1Filter.
        boolean shouldQueryDutyOrg = Arrays.stream(remainStaffDys)
                .anyMatch(matchPredicate);
        //过滤了本部数据
        if(shouldQueryDutyOrg){
            return generalFilterList;
        }
        //不查询本部数据
        return Lists.newArrayList(QFilterHelper.create1NotEquals1Filter());
    }

    /**
     * Walks backwards so that removing by index never shifts an entry still to be visited. All
     * adminorg.id filters are taken out and replaced by one boid filter appended at the end.
     */
    private void convertAdminOrgF7Filter(List<QFilter> filterList) {
        List<QFilter> adminOrgIdFilterList = new ArrayList<>();
        for(int i = filterList.size()-1;i>=0;i--){
            if(filterList.get(i).getProperty().equals("adminorg.id")){
                adminOrgIdFilterList.add(filterList.remove(i));
            }
        }
        // Without any adminorg.id filter, the list is left as it was.
        if(adminOrgIdFilterList.size()==0) return;
        filterList.add(getAdOrgBoFilter(adminOrgIdFilterList));
    }

    /**
     * Built on first use and then reused by every later call on this factory instance, including
     * the second side of the same build, which gets the boids found from the first side's filters.
     */
    private QFilter adOrgBoFilter;
    private QFilter getAdOrgBoFilter(List<QFilter> adminOrgIdFilterList) {
        // Renames each copied filter's property to id, queries the matching admin orgs for their
        // boid, and keeps the distinct boids. Example: ids 11 and 12 that both have boid 5 give
        // adminorg.boid in {5}.
        if(adOrgBoFilter==null){
            // adminorg.id -> id
            QFilter[] idFilters = adminOrgIdFilterList.stream()
                    .map(QFilter::copy)
                    .peek(filter->filter.__setProperty("id"))
                    .toArray(QFilter[]::new);

            // 查询行政组织拿到boid
            DynamicObject[] adOrgs = AdOrgRepository.getInstance()
                    .queryArrayOrderBy("boid",idFilters,null);
            Set<Long> adminOrgBoSet = Arrays.stream(adOrgs).map((dy) -> dy.getLong("boid")).collect(Collectors.toSet());
            adOrgBoFilter = new QFilter("adminorg.boid","in",adminOrgBoSet);
        }
        return adOrgBoFilter;
    }

    public void setStaffBO(RemainStaffBO staffBO) {
        this.staffBO = staffBO;
    }

    /**
     * Comma-separated order fields for the page model; the data service appends sortcode and
     * stafftype after them.
     */
    public void setRealOrderByExp(String realOrderByExp) {
        this.realOrderByExp = realOrderByExp;
    }

}
