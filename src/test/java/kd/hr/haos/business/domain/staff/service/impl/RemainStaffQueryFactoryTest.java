package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.staff.models.RemainStaffBO;
import kd.hr.haos.business.domain.staff.models.StaffCycle;
import kd.hr.haos.business.domain.staff.models.StaffCycleEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;

/**
 * S6 on the S1 data: the remaining-staff list of plan 2 (yearly figures) lists the duty org Plant and the use orgs
 * Plant, Plant East and Stores, in the orgs' sort-code order. The list page builds the factory itself, so the job's
 * data is loaded by the runner and the factory is driven as the page does.
 */
class RemainStaffQueryFactoryTest {

    @BeforeEach
    void loadData() throws Exception {
        JSONObject job = JobFiles.job("s1-staff-occupy.json");
        job.remove("run");
        Host.run(job);
    }

    private static RemainStaffQueryFactory factory() throws Exception {
        RemainStaffQueryFactory factory = new RemainStaffQueryFactory();
        factory.setStaffBO(new RemainStaffBO(2L, 100000L, HRDateTimeUtils.parseDate("2025-06-01"),
                StaffCycle.createWithValue(StaffCycleEnum.YEAR, 2025)));
        factory.setRealOrderByExp("");
        return factory;
    }

    private static QueryBuilder query(int start, int limit, QFilter... filters) {
        QueryBuilder query = new QueryBuilder();
        List<QFilter> all = new ArrayList<>(List.of(new QFilter("staff", "=", 2L)));
        all.addAll(List.of(filters));
        query.setFilters(all.toArray(new QFilter[0]));
        query.setStart(start);
        query.setLimit(limit);
        return query;
    }

    /** "org number, stafftype" of each row of the page. */
    private static List<String> page(QueryBuilder query) throws Exception {
        List<String> rows = new ArrayList<>();
        DataSet page = factory().buildQueryDataService(query).query();
        for (Row row : page) {
            rows.add(row.getString("adminorg.number") + " " + row.getString("stafftype"));
        }
        return rows;
    }

    @Test
    void countAndPageListTheDutyOrgAndTheUseOrgsInSortCodeOrder() throws Exception {
        assertEquals(4, factory().buildCountService(query(0, 10)).count());
        assertEquals(List.of("D203 1", "D203 2", "D204 2", "D205 2"), page(query(0, 10)));
        assertEquals(List.of("D203 2", "D204 2"), page(query(1, 2)));
    }

    @Test
    void anOrgPickedInTheFilterAndAStaffTypeNarrowTheList() throws Exception {
        assertEquals(1, factory().buildCountService(query(0, 10, new QFilter("adminorg.id", "in", List.of(204L)))).count());
        assertEquals(List.of("D203 1"), page(query(0, 10, new QFilter("stafftype", "=", 1010L))));
    }
}
