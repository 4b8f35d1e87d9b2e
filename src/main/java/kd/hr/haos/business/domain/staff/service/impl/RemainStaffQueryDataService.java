/*
 * Loads one page of remaining staff rows by merging duty-org and use-org detail rows and ordering
 * them by each admin org's sort code. query() creates the field set and starts the timer, then
 * runs doQuery. doQuery opens the two detail data sets and a sort-code data set. It tags duty-org
 * rows with stafftype 1 and use-org rows with 2, unions them, left-joins the sort codes on
 * adminorg.boid, sorts, and cuts the page. Every opened data set is registered with
 * dataSetManager, which query() closes in its finally block. setQueryModel must be called first,
 * and count() always throws.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.staff.models.RemainStaffQueryBO;
import kd.hr.haos.business.domain.staff.service.IRemainStaffQueryService;
import kd.hr.haos.business.util.DataSetManager;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.business.util.TimeLogger;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class RemainStaffQueryDataService implements IRemainStaffQueryService {

    private RemainStaffQueryBO queryModel;
    private SQLFields sqlFields;

    @Override
    public DataSet query() {
        // init runs on every call, so sqlFields is set before doQuery reads it.
        init();
        timeLogger.start();
        DataSet remainStaffDataSet;
        try {
            remainStaffDataSet = doQuery();
        } catch (Exception ex){
            LOGGER.error(ex);
            throw ex;
        } finally {
            // Closes every data set registered through registerAndReturn, on success as well as on
            // failure.
            dataSetManager.closeAll();
        }
        timeLogger.end();
        return remainStaffDataSet;
    }

    private void init() {
        sqlFields = new NormalSQLFields();
    }


    private String[] getOrderBys() {
        // Sort code, then stafftype, always ends the ordering, with caller fields placed first.
        // Example: "name desc, number" yields name desc, number, sortcode asc, stafftype asc.
        List<String> orderByList = Lists.newArrayList("sortcode asc","stafftype asc");
        // An empty caller ordering leaves just the two default keys.
        if (!HRStringUtils.isEmpty(queryModel.getOrderBys())) {
            String[] split = queryModel.getOrderBys().split(",");
            List<String> result = Arrays.stream(split).map(String::trim).collect(Collectors.toList());
            result.addAll(orderByList);
            return result.toArray(new String[0]);
        }
        // 默认
        return orderByList.toArray(new String[0]);
    }


    private String[] splitString2Array(String str) {
        return getSplitString2ArrayFunction(",").apply(str);
    }

    /**
     * The returned function trims each piece and returns null for null input; a value with no
     * separator becomes a one-element array.
     */
    private Function<String, String[]> getSplitString2ArrayFunction(String separator) {
        return selectFields -> {
            if (selectFields != null) {
                String[] split = selectFields.split(separator);
                for (int i = 0; i < split.length; i++) {
                    split[i] = split[i].trim();
                }
                return split;
            }
            return null;
        };
    }


    /**
     * Renames boid to adminorg.boid so the sort-code rows share the join key used by the detail
     * data sets.
     */
    private static final String SORTCODE_SELECTFIELDS = "boid as adminorg.boid, sortcode ";
    @Override
    public int count() {
        throw new RuntimeException("no support");
    }

    private static final String STRUCT_SELECTFIELDS = "adminorg.id as adminorg.boid, structlongnumber ";
    /**
     * Right side of the join: only sortcode is taken from the sort-code data set.
     */
    private static final String RIGHT_LEFT_JOIN_SELECTFIELDS = "sortcode";

    private DataSet doQuery() {
        timeLogger.check("before query");
        // When the model comes from RemainStaffQueryFactory, the sort-code filter limits rows to
        // the staff's use-org boids plus a history-version filter built from the staff's modify
        // time.
        QFilter[] queryUseOrgFilter = QFilterHelper.convert2Array(queryModel.getUseOrgFilter());
        QFilter[] queryDutyOrgFilter = QFilterHelper.convert2Array(queryModel.getDutyOrgFilter());
        QFilter[] querySortCodeFilter = QFilterHelper.convert2Array(queryModel.getSortCodeFilter());
        // Example: a duty-org row and a use-org row for the same org stay as two rows after the
        // union, with stafftype 1 and 2, and both get that org's sortcode from the left join. An
        // org with no sort-code row keeps a null sortcode.
        String[] orderBys = getOrderBys();

        // The try-with-resources blocks close these data sets when they exit, and registration
        // means query() closes them again in its finally block.
        try (DataSet useOrgDataSet = registerAndReturn(HRBaseServiceHelper.create("haos_useorgdetailquery")
                .queryDataSet("remainstaff.queryuseorg",
                        sqlFields.getUseOrgSelectFields(),
                        queryUseOrgFilter));
            DataSet dutyOrgDataSet = registerAndReturn(HRBaseServiceHelper.create("haos_dutyorgdetailquery")
                .queryDataSet("remainstaff.querydutyorg",
                        sqlFields.getDutyOrgSelectFields(),
                        queryDutyOrgFilter))) {
            // 1.查询行政组织sort code
            try (DataSet sortCodeDataSet = registerAndReturn(HRBaseServiceHelper.create(
                    AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey())
                .queryDataSet("remainstaff.querysortcode",
                        SORTCODE_SELECTFIELDS,
                        querySortCodeFilter))) {
                // 2.行政组织detailDataSet联结组织sort code数据集
                return dutyOrgDataSet.addField("1","stafftype")
                        .union(useOrgDataSet.addField("2","stafftype"))
                    .leftJoin(sortCodeDataSet)
                    .on("adminorg.boid",
                        "adminorg.boid")
                    .select(splitString2Array(sqlFields.getOrgJoinSelectFields()),
                        splitString2Array(RIGHT_LEFT_JOIN_SELECTFIELDS))
                    .finish()
                    .orderBy(orderBys)
                    .limit(queryModel.getStart(),
                        queryModel.getLimit());
            }
        }
    }

    /**
     * Gathers every data set opened during doQuery so that query() can close them all at once.
     */
    private DataSetManager dataSetManager = new DataSetManager();

    private DataSet registerAndReturn(DataSet dataSet) {
        dataSetManager.register(dataSet);
        return dataSet;
    }

    public void setQueryModel(RemainStaffQueryBO queryModel) {
        this.queryModel = queryModel;
    }

    private TimeLogger timeLogger = TimeLogger.create();


    /**
     * Select lists for the two detail queries and for the joined result. The join list names
     * fields present in both union inputs plus stafftype, which addField supplies.
     * adminorg.parentorg.boid in that list exists because both detail lists alias parentorg.id to
     * that name.
     */
    abstract static class SQLFields {
        protected String getDutyOrgSelectFields() {
            return "id, adminorg.id, adminorg.boid, adminorg.name, adminorg.number, adminorg.parentorg.id as adminorg.parentorg.boid, adminorg.adminorgtype.name"
                + ", adminorg.adminorglayer.name";
        }

        protected String getUseOrgSelectFields() {
            return "id, adminorg.id, adminorg.boid, adminorg.name, adminorg.number, adminorg.parentorg.id as adminorg.parentorg.boid, adminorg.adminorgtype.name"
                    + ", adminorg.adminorglayer.name";
        }

        protected String getOrgJoinSelectFields() {
            return "id, adminorg.id, adminorg.boid, adminorg.name, adminorg.number, adminorg.parentorg.boid, adminorg.adminorglayer.name, adminorg.adminorgtype.name,"
                + " stafftype";
        }
    }

    /**
     * The only concrete field set; it uses the base lists unchanged.
     */
    static class NormalSQLFields extends SQLFields {
    }


    private static final Log LOGGER = LogFactory.getLog(RemainStaffQueryDataService.class);
}
