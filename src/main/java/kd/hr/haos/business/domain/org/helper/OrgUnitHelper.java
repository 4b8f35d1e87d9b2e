/*
 * Forwards administrative organization changes to AdminOrgUnitSyncService and looks up child
 * organizations by parent id. The add and update batches are filtered first, while the disable and
 * enable batches pass through untouched. queryOrgByParentId runs a parameterized SQL query on the
 * sys route to group child ids under their parents. It then loads the id and name of those
 * children from bos_adminorg and returns a map from parent id to the loaded child objects.
 */
package kd.hr.haos.business.domain.org.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.infrastructure.client.platformorg.AdminOrgUnitSyncService;
import kd.hr.haos.common.util.HaosDateUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织单元帮助类
 * 提供组织新增、修改、启用、禁用时与标准组织进行同步的接口
 */
public class OrgUnitHelper {

    private static final String CHANGE_SCENE_ID = "changescene.id";
    private static final long CHANGE_SCENE_ORG_ENABLE = 1070L;
    /**
     * Keeps a record only when its datastatus is not "0" and HaosDateUtil.isFeature returns false
     * for its bsed. A null datastatus passes the first test, since "0".equals(null) is false.
     */
    private static final Predicate<DynamicObject> IS_NOT_FEATURE =
            org -> !"0".equals(org.getString("datastatus")) && !HaosDateUtil.isFeature(org.getDate("bsed"));

    /**
     * 同步行政组织新增信息到标准组织
     *
     * @param orgDys 行政组织明细数据
     */
    public static void syncOrgAdd(DynamicObject[] orgDys) {
        // The filtered array is passed on even when every record was removed and it is empty.
        AdminOrgUnitSyncService.getInstance().syncOrgAdd(Arrays.stream(orgDys).filter(IS_NOT_FEATURE).toArray(DynamicObject[]::new));
    }

    /**
     * 同步行政组织编辑信息到标准组织
     *
     * @param orgDys 行政组织明细数据
     */
    public static void syncOrgUpdate(DynamicObject[] orgDys) {
        // Update sync applies three exclusions in a row: TO_BE_EFFECT records, records rejected by
        // IS_NOT_FEATURE, and records whose change scene id equals CHANGE_SCENE_ORG_ENABLE.
        AdminOrgUnitSyncService.getInstance().syncOrgUpdate(
                Arrays.stream(orgDys)
                        .filter(dyn -> !HRStringUtils.equals(dyn.getString("datastatus"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()))
                        .filter(IS_NOT_FEATURE).filter(org -> org.getLong(CHANGE_SCENE_ID) != CHANGE_SCENE_ORG_ENABLE)
                        .toArray(DynamicObject[]::new)
        );
    }

    /**
     * 同步行政组织禁用信息到标准组织
     *
     * @param orgDys 行政组织明细数据
     */
    public static void syncOrgDisable(DynamicObject[] orgDys) {
        // The full array is sent with no filtering, unlike the add and update paths.
        AdminOrgUnitSyncService.getInstance().syncOrgDisable(orgDys);
    }

    /**
     * 同步行政组织启用信息到标准组织
     *
     * @param orgDys 行政组织明细数据
     */
    public static void syncOrgEnable(DynamicObject[] orgDys) {
        AdminOrgUnitSyncService.getInstance().syncOrgEnable(orgDys);
    }

    /**
     * 根据组织父ID查询组织对象
     *
     * @param parentIdList 组织父ID集合
     * @return 组织对象
     */
    public static Map<Long, List<DynamicObject>> queryOrgByParentId(List<Long> parentIdList) {
        if (parentIdList.isEmpty()) {
            return new HashMap<>();
        }
        // 拼接SQL
        StringBuilder sql = new StringBuilder("select forgid,fparentid from t_org_structure where fviewid='1' and fisfreeze = '0' and fparentid in (");
        // Each id gets one placeholder and one bound parameter. For example, ids [10, 20] produce
        // "in (?,?)" with parameters {10, 20}.
        Object[] paramFinal = new Object[parentIdList.size()];
        for (int i = 0; i < parentIdList.size(); i++) {
            sql.append("?,");
            paramFinal[i] = parentIdList.get(i);
        }
        // With a non-empty list this removes the trailing comma left by the loop, then closes the
        // parenthesis.
        sql.deleteCharAt(sql.length() - 1).append(")");

        Map<Long, List<Long>> parentToChildMap = new HashMap<>();
        List<Long> childIdList = new ArrayList<>();

        DataSet dataSet = HRDBUtil.queryDataSet("query_org_structure", DBRoute.of("sys"), sql.toString(), paramFinal);

        // 遍历DATASET自动关闭流
        try (DataSet ignored = dataSet) {
            for (Row next : dataSet) {
                long forgid = next.getLong("forgid");
                long fparentid = next.getLong("fparentid");
                childIdList.add(forgid);
                // Groups each child id under its parent, creating the list on first sight.
                // Children keep the order in which the rows come back.
                if (parentToChildMap.containsKey(fparentid)) {
                    parentToChildMap.get(fparentid).add(forgid);
                } else {
                    List<Long> childList = new ArrayList<>();
                    childList.add(forgid);
                    parentToChildMap.put(fparentid, childList);
                }
            }
        }

        // 根据ORGID查询
        HRBaseServiceHelper unitOrgServiceHelper = new HRBaseServiceHelper("bos_adminorg");
        QFilter idFilter = new QFilter("id", "in", childIdList);
        // Only id and name are loaded, so the returned objects carry just those two fields.
        DynamicObject[] bosorgs = unitOrgServiceHelper.load("id,name", new QFilter[]{idFilter});
        Map<Long, DynamicObject> idToBosorgMap = Arrays.stream(bosorgs).collect(Collectors.toMap(o -> o.getLong("id"), o -> o));

        Map<Long, List<DynamicObject>> result = new HashMap<>();

        parentToChildMap.forEach(
                (parentId, childList) -> {
                    List<DynamicObject> bosorgList = childList.stream().map(idToBosorgMap::get).collect(Collectors.toList());
                    // Children with no bos_adminorg record are dropped, so a parent can map to an
                    // empty list. Parents that matched no structure row do not appear in the
                    // result at all.
                    bosorgList.removeIf(Objects::isNull);
                    result.put(parentId, bosorgList);
                }
        );
        return result;
    }
}
