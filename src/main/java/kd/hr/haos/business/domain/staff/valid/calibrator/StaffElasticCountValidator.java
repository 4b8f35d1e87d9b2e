/*
 * Validates every use-organisation entry row of a staff record and gathers all failures into one
 * list rather than stopping at the first. Each row first passes the organisation checks (present,
 * within the user's permission, not repeated, enabled), and a row that fails them skips every
 * other check. Rows that pass are then checked in order: that the total including subordinates
 * covers the subordinates' sum plus the row's own count, that elastic control has its mode and
 * amount, and, for each dimension prefix, that the dimension counts do not exceed the
 * organisation's yearly or monthly count and that elastic dimension rows are complete.
 */
package kd.hr.haos.business.domain.staff.valid.calibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffEntryHelper;
import kd.hr.haos.business.domain.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidContext;
import kd.hr.haos.business.domain.staff.valid.core.OrgStaffValidService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.model.CalibratorBean;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 弹性编制数配置校验
 */
public class StaffElasticCountValidator implements OrgStaffValidService, OrgStaffConstants {

    /*
     * 使用组织按年编制数
     * */
    private static final String BYEARSTAFF = "byearstaff";

    /*
     * 使用组织按月编制数前缀
     * */
    private static final String BMONTHSTAFF = "bmonthstaff";

    /*
     * 多维度属性帮助
     * */
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * The same result list, prefix list and useOrgIds set are passed to every helper, so
     * duplicates are detected across rows and all messages accumulate in row order.
     */
    @Override
    public List<CalibratorBean> valid(OrgStaffValidContext context) {
        DynamicObject targetObject = context.getTargetObject();
        // This id is compared with STAFF_CYCLE_MONTH in validateStaffNumWithSub, while
        // validateCount decides the cycle from the staffcycle number instead.
        long staffCycleId = targetObject.getLong("staffcycle.id");
        List<CalibratorBean> result = new ArrayList<>();
        // 使用组织分录
        DynamicObjectCollection orgDetailCollection = targetObject.getDynamicObjectCollection("bentryentity");
        // The set lives for the whole loop so that validateUseOrg can tell when a second row uses
        // an organisation already seen.
        Set<Long> useOrgIds = new HashSet<>(orgDetailCollection.size());
        // 组织权限
        AuthorizedOrgResult permResult = StaffCommonService.getOrgAuth();

        // Each prefix names a dimension sub-entry "<prefix>entryentity" and its fields, for
        // example "cyearstaff" or "cmonthstaff3". The fixed c, d and e prefixes are extended with
        // the helper's extension-dimension prefixes.
        List<String> prefixList = new ArrayList<>(Arrays.asList("c", "d", "e"));
        prefixList.addAll(staffExtEntryHelper.getExtDimPrefix());

        for (DynamicObject orgDetail : orgDetailCollection) {

            DynamicObject useOrg = orgDetail.getDynamicObject("buseorg");
            // A true result means a message was already added; skipping the rest keeps the later
            // checks from dereferencing a null useOrg.
            if (validateUseOrg(result, useOrgIds, permResult, useOrg)) {
                continue;
            }
            validateStaffNumWithSub(result, orgDetail, staffCycleId);

            // 1、如果是弹性控编，校验弹性方式和弹性额度必填
            DynamicObject staffProject = targetObject.getDynamicObject("staffproject");
            // Strategy "3" is elastic control; a belasticcontrol of 0 counts as no mode chosen,
            // and a null belasticcount as no amount. The check only runs when the record has a
            // staff project.
            if (staffProject != null && "3".equals(orgDetail.getString("bcontrolstrategy")) && (orgDetail.getInt("belasticcontrol") == 0 || (orgDetail.get("belasticcount") == null))) {
                String message = ResManager.loadKDString("“%s”的控编方式为“弹性控编”时，弹性方式、弹性额度不能为空。", "StaffElasticCountValidator_1", "hrmp-haos-business", new Object[]{useOrg.getString("name")});
                result.add(new CalibratorBean(message, Boolean.FALSE));
            }
            // 2、校验多维度编制数之和小于或等于使用组织编制数
            validateCount(targetObject, result, orgDetail, prefixList);

            // 3、校验多维度分录中的控编方式为弹性时，弹性方式、弹性额度必填
            validateControlStrategySpring(orgDetail, useOrg, result, prefixList);

        }

        return result;
    }

    /**
     * 3、校验多维度分录中的控编方式为弹性时，弹性方式、弹性额度必填
     *
     * @param orgDetail
     * @param useOrgDyn
     * @param result
     */
    private void validateControlStrategySpring(DynamicObject orgDetail, DynamicObject useOrgDyn, List<CalibratorBean> result, List<String> prefixList) {
        for (String prefix : prefixList) {
            // 多维度名称
            String dimensionName = staffExtEntryHelper.getKeyFieldLocaleByPrefix(prefix);
            // 扩展分录
            DynamicObjectCollection collection = orgDetail.getDynamicObjectCollection(prefix + "entryentity");
            // Dimensions without rows have nothing to validate.
            if (CollectionUtils.isEmpty(collection)) {
                continue;
            }
            validateEntryControlStrategy(useOrgDyn, result, prefix, collection, dimensionName);
        }
    }

    /**
     * 校验扩展属性分录中的控编方式为弹性，弹性额度和弹性方式必填
     *
     * @param useOrgDyn
     * @param result
     * @param prefix
     * @param dimCollection
     * @param dimensionName
     */
    private void validateEntryControlStrategy(DynamicObject useOrgDyn, List<CalibratorBean> result, String prefix, DynamicObjectCollection dimCollection, String dimensionName) {
        for (DynamicObject dimDyn : dimCollection) {
            // Only rows whose strategy is "3" (elastic) need a mode and an amount.
            if (!"3".equals(dimDyn.getString(prefix + "controlstrategy"))) {
                continue;
            }
            // 弹性方式为0或弹性额度为空时记录校验信息
            if (dimDyn.getInt(prefix + "elasticcontrol") == 0 || (dimDyn.get(prefix + "elasticcount") == null)) {
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
                String message;
                // Flex dimensions produce a message without a row value. Other dimensions name the
                // row's key object, read from the field formed by the prefix plus the key field
                // returned for that prefix.
                if (StaffExtEntryHelper.isFlexDim(prefix)) {
                    message = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下的“%2$s”的控编方式为“弹性控编”时，“弹性方式”“弹性额度”不能为空。", "StaffElasticCountValidator_17", "hrmp-haos-business"), useOrgDyn.getString("name"), dimensionName);
                } else {
                    message = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下的“%2$s（%3$s）”的控编方式为“弹性控编”时，“弹性方式”“弹性额度”不能为空。", "StaffElasticCountValidator_16", "hrmp-haos-business"), useOrgDyn.getString("name"), dimensionName, dimDyn.getDynamicObject(prefix + keyField).getString("name"));
                }
                result.add(new CalibratorBean(message, Boolean.FALSE));
            }
        }
    }

    /**
     * 校验编制数与下级编制之和
     *
     * @param result       校验结果
     * @param orgDetail    组织详情
     * @param staffCycleId 编制周期id
     */
    private void validateStaffNumWithSub(List<CalibratorBean> result, DynamicObject orgDetail, Long staffCycleId) {
        /*
         * 使用组织含下级编制的年份编制数未设置时不进行校验
         * */
        DynamicProperty yearStaffNumProp = orgDetail.getDynamicObjectType().getProperty("byearstaffnumwithsub");
        // The stored value is read directly from the data storage, so the null test sees whether
        // the total was ever entered. An unset total skips this check entirely.
        Object yearStaffNumValue = orgDetail.getDataStorage().getLocalValue(yearStaffNumProp);
        if (Objects.isNull(yearStaffNumValue)) {
            return;
        }
        int yearStaffNumWithSub = orgDetail.getInt("byearstaffnumwithsub");
        // A null subordinate sum counts as 0; a non-null value is cast to Integer.
        Integer staffNumWithSub = 0;
        Object staffNumWithSubObject = orgDetail.get("bstaffnumwithsub");
        if (Objects.nonNull(staffNumWithSubObject)) {
            staffNumWithSub = (Integer) staffNumWithSubObject;
        }
        // Starting from 0 means the row's own count never goes below zero in the comparison.
        int curStaff = 0;
        // On the monthly cycle the own count is the largest of the twelve monthly values. A null
        // month falls back to StaffEntryHelper.getDimMaxValue for "monthstaff" plus the month
        // number; for example months 5, 8 and a null that resolves to 3 give 8.
        if (STAFF_CYCLE_MONTH.equals(staffCycleId)) {
            for (int i = 1; i <= 12; i++) {
                Object monthStaffObject = orgDetail.get(BMONTHSTAFF + i);
                int monthStaff;
                if (Objects.isNull(monthStaffObject)) {
                    // 查询使用组织与下级组织编制数维度最大值
                    monthStaff = StaffEntryHelper.getDimMaxValue(orgDetail, staffCycleId, "monthstaff" + i);
                } else {
                    monthStaff = (Integer) monthStaffObject;
                }
                if (monthStaff > curStaff) {
                    curStaff = monthStaff;
                }
            }
        } else {
            // Any other cycle uses byearstaff, or the dimension maximum with an empty suffix when
            // byearstaff is unset.
            Object yearStaffObject = orgDetail.get(BYEARSTAFF);
            if (Objects.nonNull(yearStaffObject)) {
                curStaff = orgDetail.getInt(BYEARSTAFF);
            } else {
                curStaff = StaffEntryHelper.getDimMaxValue(orgDetail, staffCycleId, "");
            }
        }

        // For example, a total with subordinates of 20, a subordinate sum of 12 and an own count
        // of 10 give 22 > 20, so the message reports 20 against 22.
        if (staffNumWithSub + curStaff > yearStaffNumWithSub) {
            String useOrgName = orgDetail.getString("buseorg.name");
            String message = ResManager.loadKDString("{0}含下级编制（编制数：{1}）应大于或等于下级组织编制数之和（编制数：{2}）。",
                    "StaffElasticCountValidator_2", "hrmp-haos-business", new Object[]{useOrgName, yearStaffNumWithSub, staffNumWithSub + curStaff});
            result.add(new CalibratorBean(message, Boolean.FALSE));
        }
    }

    /**
     * 校验使用组织
     *
     * @param result
     * @param useOrgIds
     * @param permResult
     * @param useOrg
     * @return
     */
    private boolean validateUseOrg(List<CalibratorBean> result, Set<Long> useOrgIds, AuthorizedOrgResult permResult, DynamicObject useOrg) {
        // The order matters. Null is rejected first, then permission; the org id is added to
        // useOrgIds only after permission passes, so a disabled org is still recorded and a second
        // row with it reports the duplicate message instead.
        if (useOrg == null) {
            String message = ResManager.loadKDString("“使用组织”不能为空。",
                    "StaffElasticCountValidator_3", "hrmp-haos-business");
            result.add(new CalibratorBean(message, Boolean.FALSE));
            return true;
        }
        // A null permission result or all-organisation access skips the check; otherwise the org
        // id must be in the permitted set.
        if (permResult != null && !permResult.isHasAllOrgPerm() && !permResult.getHasPermOrgs().contains(useOrg.getLong("id"))) {
            String message = ResManager.loadKDString("使用组织“%s”不在用户权限范围内，请修改。",
                    "StaffElasticCountValidator_4", "hrmp-haos-business", new Object[]{useOrg.getString("name")});
            result.add(new CalibratorBean(message, Boolean.FALSE));
            return true;
        }
        // Set.add returns false for an id already added by an earlier row, which marks the repeat.
        if (!useOrgIds.add(useOrg.getLong("id"))) {
            String message = ResManager.loadKDString("“%s”的组织在分录中已存在，请修改。",
                    "StaffElasticCountValidator_5", "hrmp-haos-business", new Object[]{useOrg.getString("name")});
            result.add(new CalibratorBean(message, Boolean.FALSE));
            return true;
        }

        if (!"1".equals(useOrg.getString("enable"))) {
            String message = ResManager.loadKDString("“%s”的组织已停用，请修改。",
                    "StaffElasticCountValidator_6", "hrmp-haos-business", new Object[]{useOrg.getString("name")});
            result.add(new CalibratorBean(message, Boolean.FALSE));
            return true;
        }
        return false;
    }

    /**
     * 所有维度编制数之和小于等于使用组织编制数
     *
     * @param targetObject
     * @param result
     * @param orgDetail
     */
    private void validateCount(DynamicObject targetObject, List<CalibratorBean> result, DynamicObject orgDetail, List<String> prefixList) {
        // A cycle number of "1020_S" compares yearly totals and "1010_S" compares monthly totals;
        // a null or other cycle compares nothing. Both lookups are made once for all prefixes.
        DynamicObject staffCycle = targetObject.getDynamicObject("staffcycle");
        Object yearStaffObject = orgDetail.get(BYEARSTAFF);
        for (String prefix : prefixList) {
            DynamicObjectCollection collection = orgDetail.getDynamicObjectCollection(prefix + "entryentity");
            if (CollectionUtils.isEmpty(collection)) {
                continue;
            }
            // 多维度名称
            String dimensionName = staffExtEntryHelper.getKeyFieldLocaleByPrefix(prefix);
            // 使用组织的编制周期为按年周期
            if (staffCycle != null && "1020_S".equals(staffCycle.get("number"))) {
                // The message is built before the comparison and is used only if the limit is
                // exceeded.
                String message = ResManager.loadKDString("“{0}”在该年份（年份：{1}），{2}多维细分编制数应小于或等于组织编制数，请修改。", "StaffElasticCountValidator_10", "hrmp-haos-business", new Object[]{orgDetail.getDynamicObject("buseorg").getString("name"),
                        String.valueOf(HRDateTimeUtils.getYear((targetObject.getDate("year")))), dimensionName});
                // Rows with a null yearstaff are left out of the sum instead of counting as 0.
                int count = collection.stream().filter(dim -> Objects.nonNull(dim.get(prefix + "yearstaff"))).mapToInt(dim -> dim.getInt(prefix + "yearstaff")).sum();
                // A null organisation yearly count skips the check. For example, an org count of
                // 10 with dimension rows of 4, 5 and null sums to 9 and passes, while rows of 4
                // and 7 sum to 11 and fail.
                boolean useOrgStaffNumNotNullFlag = Objects.nonNull(yearStaffObject) && orgDetail.getInt(BYEARSTAFF) < count;
                if (useOrgStaffNumNotNullFlag) {
                    result.add(new CalibratorBean(message, Boolean.FALSE));
                }
            }
            // 使用组织的编制周期为按月周期
            else if (staffCycle != null && "1010_S".equals(staffCycle.get("number"))) {

                // Keys follow "<prefix>monthstaff<month>" and start at 0, so the later get calls
                // never return null.
                Map<String, Integer> monthCountMap = new HashMap<>(16);

                // 初始化每个月的计数为0
                String monthStaffKey = prefix + "monthstaff";
                for (int i = 1; i <= 12; i++) {
                    monthCountMap.put(monthStaffKey + i, 0);
                }

                // 遍历集合
                for (DynamicObject dim : collection) {
                    // 遍历1-12月，更新对应月份的计数
                    for (int i = 1; i <= 12; i++) {
                        String iStr = String.valueOf(i);
                        Object monthStaffObject = dim.get(monthStaffKey + iStr);
                        if (Objects.nonNull(monthStaffObject)) {
                            // Non-null monthly values from each dimension row are added into that
                            // month's running total.
                            monthCountMap.put(monthStaffKey + iStr, monthCountMap.get(monthStaffKey + iStr) + dim.getInt(monthStaffKey + iStr));
                        } else {
                            monthCountMap.put(monthStaffKey + iStr, monthCountMap.get(monthStaffKey + iStr));
                        }
                    }
                }

                // 逐月比较使用组织编制数与多维度编制数之和
                for (int i = 1; i <= 12; i++) {
                    String iStr = String.valueOf(i);
                    Object bMonthStaffObject = orgDetail.get(BMONTHSTAFF + iStr);
                    // Each month is compared on its own, and a null organisation month is skipped.
                    // One dimension can therefore add up to twelve messages; for example, an org
                    // March count of 3 against dimension rows of 2 and 2 fails for month 3.
                    boolean useOrgMonthStaffNotNullFlag = Objects.nonNull(bMonthStaffObject) && orgDetail.getInt(BMONTHSTAFF + iStr) < monthCountMap.get(monthStaffKey + iStr);
                    if (useOrgMonthStaffNotNullFlag) {
                        String message = ResManager.loadKDString("“{0}”在该月份（月份：{1}），{2}多维细分编制数应小于或等于组织编制数，请修改。", "StaffElasticCountValidator_13", "hrmp-haos-business", new Object[]{orgDetail.getDynamicObject("buseorg").getString("name"),
                                iStr, dimensionName});
                        result.add(new CalibratorBean(message, Boolean.FALSE));
                    }
                }
            }
        }
    }
}
