/*
 * Queries admin org data through the two repository singletons. For each given org it finds the
 * ancestor at a requested structure level and returns that ancestor's basic fields. It also maps
 * org version ids to their distinct boids.
 */
package kd.hr.haos.business.application.service.impl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.service.IAdminOrgApplication;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;

public class AdminOrgNewApplicationImpl implements IAdminOrgApplication {
    private static final Log logger = LogFactory.getLog(AdminOrgNewApplicationImpl.class);

    private AdminOrgStructRepository adminOrgStructRepository = AdminOrgStructRepository.getInstance();

    private AdOrgRepository adOrgRepository = AdOrgRepository.getInstance();

    /**
     * Works in three steps. It reads each org's structlongnumber under the structure project,
     * picks the segment for the level, then loads the orgs whose structnumber equals that segment.
     * Duplicate ids/numbers or structnumbers make Collectors.toMap throw IllegalStateException.
     */
    @Override
    public Map<String, Map<String, Object>> queryAssignLevelOrgInfoByIdAndStrProId(List<Long> orgIds,
        List<String> orgNumbers, Integer level, Date date, Long structProjectId) {
        logger.info(
            "queryAssignLevelOrgInfoByIdAndStrProId level: {}, date: {}, structProjectId: {}, orgIds: {}, orgNumbers: {}",
            level, date, structProjectId, orgIds, orgNumbers);
        // 组织Id和编码不能同时为空，否则抛出异常
        if (CollectionUtils.isEmpty(orgIds) && CollectionUtils.isEmpty(orgNumbers)) {
            throw new KDBizException("orgIds and orgNumbers can not be empty at the same time!");
        }
        // A null or zero project id falls back to 1010, and that effective value is the one echoed
        // in each result.
        if (structProjectId == null || structProjectId == 0) {
            structProjectId = 1010L;
        }
        String propKey;
        DynamicObject[] structHisInfoArr;
        // When both lists are given, ids win and orgNumbers are ignored. propKey names the field
        // that keys the results.
        if (!CollectionUtils.isEmpty(orgIds)) {
            propKey = "adminorg.id";
            structHisInfoArr =
                adminOrgStructRepository.queryOriginalHisStructByOrgIdAndLevel("adminorg.id, structlongnumber", orgIds,
                    level, date, structProjectId);
        } else {
            propKey = "adminorg.number";
            structHisInfoArr = adminOrgStructRepository
                .queryOriginalHisStructByOrgNumberAndLevel("adminorg.number, structlongnumber", orgNumbers, level, date,
                    structProjectId);
        }
        // 查询到结构信息后，获取结构中的组织Id和指定层级的编码
        Map<Object, String> structLongNumberMap = Arrays.stream(structHisInfoArr)
            .collect(Collectors.toMap(structHisInfo -> structHisInfo.get(propKey),
                structHisInfo -> structHisInfo.getString("structlongnumber")));
        Map<Object, String> structNumberMap = Maps.newHashMapWithExpectedSize(structLongNumberMap.size());
        for (Map.Entry<Object, String> entry : structLongNumberMap.entrySet()) {
            // A structlongnumber holds the path of structure numbers from the root, separated by
            // "!". For "A!B!C" with level 2, the segment chosen is "B".
            String[] structNumberArr = entry.getValue().split("!");

            // Orgs shallower than the requested level are skipped and so are absent from the
            // result. level is 1-based.
            if (structNumberArr.length < level) {
                continue;
            }
            structNumberMap.put(entry.getKey(), structNumberArr[level - 1]);
        }
        String selectField = "id, name, number, boid, enable, structnumber,isvirtualorg";
        // 查询指定层级的组织编码对应的组织信息
        DynamicObject[] adminOrgInfoArr =
            adOrgRepository.queryOriginalHisByStructNumber(selectField, structNumberMap.values(), date);
        Map<String, DynamicObject> adminOrgDynMap =
            Arrays.stream(adminOrgInfoArr).collect(Collectors.toMap(
                adminOrgInfo -> adminOrgInfo.getString("structnumber"),
                adminOrgInfo -> adminOrgInfo));
        Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(adminOrgInfoArr.length);
        // Results are keyed by the input id or number as a string. Orgs whose ancestor segment has
        // no org at the date are left out.
        for (Map.Entry<Object, String> structNumberEntry : structNumberMap.entrySet()) {
            String structNumber = structNumberEntry.getValue();
            DynamicObject adminOrgInfo = adminOrgDynMap.get(structNumber);
            if (adminOrgInfo != null) {
                Map<String, Object> adminOrgInfoResultMap = Maps.newHashMapWithExpectedSize(16);
                adminOrgInfoResultMap.put("id", adminOrgInfo.getLong("id"));
                adminOrgInfoResultMap.put("name",
                    adminOrgInfo.getString("name"));
                adminOrgInfoResultMap.put("number",
                    adminOrgInfo.getString("number"));
                adminOrgInfoResultMap.put("boid",
                    adminOrgInfo.getLong("boid"));
                adminOrgInfoResultMap.put("enable",
                    adminOrgInfo.getString("enable"));
                adminOrgInfoResultMap.put("isvirtualorg",
                    adminOrgInfo.getString("isvirtualorg"));
                adminOrgInfoResultMap.put("structproject", structProjectId);
                result.put(structNumberEntry.getKey().toString(), adminOrgInfoResultMap);
            }
        }
        logger.info("queryAssignLevelOrgInfoByIdAndStrProId result size:{}", result.size());
        return result;
    }

    @Override
    public List<Long> queryAdminBoIdByIds(List<Long> idList) {
        DynamicObject[] adminOrgInfoArr = adOrgRepository.queryAdminBoIdByIds(idList);
        // Duplicate boids, as with several versions of one org, are collapsed while keeping
        // first-seen order.
        return Arrays.stream(adminOrgInfoArr).map(dyn -> dyn.getLong("boid")).distinct().collect(Collectors.toList());
    }
}
