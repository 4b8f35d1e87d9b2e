/*
 * Static helpers for organisation versions. They compute a new org's sort index from its siblings,
 * prune structure long numbers to the shortest covering set, and pad indexes with zeros up to the
 * width of the configured maximum. They also build the date and version filters used to query
 * history: a window overlapping a date range, a version valid on one day, a structure row valid on
 * one day, and a history or current choice based on whether the date is before today.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.IntegerProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Decription: 组织版本服务辅助类
 **/
public class AdminOrgHisServiceHelper {

    /**
     * 取同一上级下所有组织的最大序号加步长，作为当前组织的序号
     *
     * @param organization    : 当前组织
     * @param defaultIndex    : 没有上级或上级下没有组织时返回的默认序号
     * @param indexStepLength : 序号步长，为0时按1处理
     */
    public static String getCurOrgIndex(DynamicObject organization, String defaultIndex, int indexStepLength) {
        // An empty default index falls back to "1", and a zero step falls back to 1, so the result
        // is always a usable number string.
        if (HRStringUtils.isEmpty(defaultIndex)) {
            defaultIndex = "1";
        }
        if (indexStepLength == 0) {
            indexStepLength = 1;
        }
        //组织的上级,在上级下面加一
        DynamicObject parentOrg = organization.getDynamicObject("parentorg");

        if (HRObjectUtils.isEmpty(parentOrg)) {
            return defaultIndex;
        }

        //下面的所有版本,取最大序号，加一
        QFilter filter = new QFilter("parentorg", "=", parentOrg.getLong("id"));

        filter.and("datastatus", "in", Arrays.asList("0", "1", "2"));

        // Loads at most one row, ordered by `index` descending, so it reads the highest index
        // among all children of the parent in data status 0, 1 or 2. For example, a top index of
        // 30 with step 10 returns "40".
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("haos_adminorgdetail", "index", new QFilter[]{filter}, "index DESC", 1);

        if (dynamicObjects.length == 0) {
            return defaultIndex;
        }

        return String.valueOf(dynamicObjects[0].getInt("index") + indexStepLength);


    }


    /**
     * Sorts the caller's list in place by length, so the list passed in is reordered. An empty
     * list fails in `get(0)` with `IndexOutOfBoundsException`.
     */
    public static List<String> filterUnNecessaryStructLongNumber(List<String> structLongNumberList) {
        structLongNumberList.sort(Comparator.comparing(String::length));
        List<String> filteredStructLongNumber = new ArrayList<>(structLongNumberList.size());
        filterStructLongNumber(structLongNumberList, filteredStructLongNumber);
        return filteredStructLongNumber;

    }

    /**
     * Recursive step: keep the shortest remaining string, then drop itself and every string that
     * starts with it followed by `!`. For example, `["1","3","1!2","1!2!5"]` keeps `1`, leaving
     * `["3"]`, then keeps `3`, so the result is `["1","3"]`.
     */
    private static void filterStructLongNumber(List<String> structLongNumberList, List<String> filteredStructLongNumber) {
        String leastLengthStructLongNumber = structLongNumberList.get(0);
        filteredStructLongNumber.add(leastLengthStructLongNumber);
        List<String> collect = structLongNumberList.stream()
                .filter(strcNum -> !strcNum.equals(leastLengthStructLongNumber)
                        && !strcNum.startsWith(leastLengthStructLongNumber + "!"))
                .collect(Collectors.toList());
        if (collect.size() == 0) {
            return;
        }
        filterStructLongNumber(collect, filteredStructLongNumber);
    }

    /**
     * 查询组织结构
     *
     * @param orgIdList
     * @param date
     */
    public static DynamicObject[] batchGetStructLongNumber(List<Long> orgIdList, Date date, String entityNumber, String orgFieldName, String orgType) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        QFilter filter = new QFilter(orgFieldName, "in", orgIdList);
        // The date filter already limits rows to `startdate <= day <= enddate`. The type filters
        // below are ANDed onto it, so both apply together with the org id filter.
        QFilter dateFilter = AdminOrgHisServiceHelper.timeDateQueryFilter(date);

        // Only the literals `adminOrg` and `orgTeam` add structure-type filters; any other
        // `orgType` queries by id and date alone.
        if ("adminOrg".equals(orgType)) {
            // 行政组织过滤架构类型
            dateFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
            // The filter is obtained through `get()` on each call, so each query ANDs onto a
            // filter value of its own.
            dateFilter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        } else if ("orgTeam".equals(orgType)) {
            // 组织团队过滤架构类型
            dateFilter.and(StructProjectConstants.ORG_STRUCTURE_FILTER.get());
        }
        return serviceHelper.query("structlongnumber", new QFilter[]{filter, dateFilter});
    }

    /**
     * 组织信息
     *
     * @param startDate
     * @param endDate
     * @param boIdList
     */
    public static DynamicObject[] batchGetOrgHisInfo(Date startDate, Date endDate, List<Long> boIdList) {
        // Returns history versions of the given business ids that overlap the range, limited to
        // the admin-org type classification.
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter boIdfilter = new QFilter("boid", "in", boIdList);
        QFilter dateFilter = AdminOrgHisServiceHelper.hisDateQueryFilter(startDate, endDate);
        String queryFieldStr = "id, boid, enable, datastatus, number, name, adminorgtype, belongcompany, establishmentdate, parentorg, corporateorg, companyarea, city, bsed, bsled,isvirtualorg";
        //过滤组织类型
        return adminOrgHelper.query(queryFieldStr,
                new QFilter[]{boIdfilter, dateFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 传参为两个日期的检索,用于查询属于时间段内的版本数据
     *
     * @param statDate 开始日期
     * @param endDate  结束日期
     */
    public static QFilter hisDateQueryFilter(Date statDate, Date endDate) {
        // Both ends are truncated to the day so times on the boundary dates do not cut off
        // versions.
        Date startdateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(statDate);

        Date endDateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(endDate);
        //在用或者停用的版本
        QFilter dateFilter = (new QFilter("bsed", "<=", endDateWithoutTime))
                .and("bsled", ">=", startdateWithoutTime)
                .and("iscurrentversion", "=", "0")
                .and("datastatus", "in", Arrays.asList("1", "2"));
        return dateFilter;
    }

    /**
     * 传参为一个日期,用于查询当前日期的版本数据
     *
     * @param date:日期
     */
    public static QFilter hisDateQueryFilter(Date date) {
        // Single-day form of the overlap test: the version must have begun on or before the day
        // and must not have ended before it.
        Date dateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(date);

        //在用或者停用的版本
        QFilter dateFilter = (new QFilter("bsed", "<=", dateWithoutTime))
                .and("bsled", ">=", dateWithoutTime)
                .and("iscurrentversion", "=", "0")
                .and("datastatus", "in", Arrays.asList("1", "2"));
        return dateFilter;
    }

    public static QFilter timeDateQueryFilter(Date date) {
        // Uses the structure table's `startdate` and `enddate` fields instead of the version
        // fields `bsed` and `bsled`, and adds no version or status condition.
        Date dateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(date);
        //组织架构时间段
        QFilter dateFilter = (new QFilter("startdate", "<=", dateWithoutTime))
                .and("enddate", ">=", dateWithoutTime);
        return dateFilter;
    }

    public static QFilter hisVersionQueryFilter() {

        QFilter dateFilter = (new QFilter("iscurrentversion", "=", "0"))
                .and("datastatus", "in", Arrays.asList("1", "2"));

        return dateFilter;
    }

    /**
     * 对组织序列号进行补零，补全后的长度由序号属性最大值的位数决定，补全位数=最大值位数-index.length
     *
     * @param index：未补全零的组织序列号
     */
    public static String fillIndexWithZero(String index) {
        // The width is the digit count of the configured maximum. With 99999 the width is 5, so
        // "42" becomes "00042". An index already at least that long is returned unchanged.
        int length = index.length();
        StringBuilder indexBuilder = new StringBuilder(index);
        int max = getIndexMax();
        int sortCodeLength = String.valueOf(max).length();

        for (int i = 0; i < sortCodeLength - length; i++) {
            indexBuilder.insert(0, "0");
        }

        return indexBuilder.toString();
    }

    /**
     * 获取组织序号属性配置的最大值
     */
    public static int getIndexMax() {
        //序列号属性为Integer类型，转成IntegerProp
        IntegerProp integerProp = (IntegerProp) (Object) EntityMetadataCache.getDataEntityType("haos_adminorgdetail")
                .getProperty("index");
        // A configured maximum is truncated to an int; with none set, 99999 is used.
        BigDecimal max = integerProp.getMax();
        if (null != max) {
            return max.intValue();
        }
        //未配置最大值时默认99999
        return 99999;
    }

    /**
     * 组织架构查询的有效期过滤方案
     *
     * @param queryDate  带时分秒的要查询的有效日期
     * @param hisAndCur  是否获取当前日期之后包含之后的数据
     *                   false为不包括当前日期之后的数据,即历史数据
     *                   true为历史数据加上当前日期之后的数据
     */
    public static QFilter queryHisQFilter(Date queryDate, boolean hisAndCur) {
        // Only the day of `queryDate` decides the branch, but the `bsed` and `bsled` comparisons
        // below use the full `queryDate` with its time.
        LocalDate queryLocalDate = TimeConvertUtil.date2LocalDate(queryDate);
        QFilter qFilter = null;
        // Before today: history versions with status 1 or 2 that have not ended by `queryDate`.
        // When `hisAndCur` is true the start bound is left out, so versions starting after
        // `queryDate` are included too.
        if (queryLocalDate.isBefore(LocalDate.now())) {//历史日期
            qFilter = new QFilter("iscurrentversion", "=", "0");//查询历史版本
            if (!hisAndCur) {//历史数据
                qFilter.and("bsed", "<=", queryDate);
            }
            qFilter.and("bsled", ">=", queryDate);
            qFilter.and("datastatus", "in", Arrays.asList("1", "2"));
        } else {//未来或当前
            // Today or later ignores `queryDate` entirely and selects the current version in
            // status 1.
            qFilter = new QFilter("iscurrentversion", "=", "1");//查询当前版本
            qFilter.and("datastatus", "=", "1");
        }
        return qFilter;
    }
}
