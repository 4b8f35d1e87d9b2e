/*
 * Returns, for a set of org teams at a date, their relations under one coop relation type together
 * with the names and numbers of both ends. Each team's struct long number at the date is split
 * into every struct number along its path. Those numbers are turned back into team ids, and
 * relation rows are read for all of them, so ancestors on the path are covered as well. Names and
 * numbers come from one further query and are joined into one map per relation row.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 获取协作关系方案中指定机构团队在指定日期下的上级机构团队id
 */
public class AdminOrgCoopRelHelper {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgCoopRelHelper.class);

    private static final int ORG_TEAM_MAX = 2000;
    private static final String ADMIN_ORG_TYPE = "1010";
    private static final String DELIMITER = "、";

    /**
     * 1 入参list 封装 在入参日期下的长编码
     * 2 空值判断处理
     * 3 从长编码中拆出所有编码
     * 4 用所有编码找出 对应的机构团队
     * 5 用机构团队id查协作关系，封装到结果里
     *
     * @param orgTeamIdList 机构团队id集合
     * @param date          传入的特定时间
     * @param coopType      机构团队的协作关系方案
     */
    public static List<Map<String, Object>> batchGetSupOrgTeamInfo(List<Long> orgTeamIdList,
        Date date,
        Long coopType) {
        // Null or empty input logs an error and returns an empty list without querying.
        if (CollectionUtils.isEmpty(orgTeamIdList)) {
            LOGGER.error("batchGetSupOrgTeamInfo() param orgTeamIdList is empty");
            return Lists.newArrayListWithExpectedSize(0);
        }

        long startTime = System.currentTimeMillis();
        LOGGER.info(String.format(Locale.ROOT,
            "batchGetSupOrgTeamInfo() params orgTeamIdList: %s, date: %s, coopType: %s.",
            orgTeamIdList, date, coopType));

        // 查询机构团队在指定日期下的结构长编码
        DynamicObject[] dynamicObjects =
            AdminOrgHisServiceHelper.batchGetStructLongNumber(orgTeamIdList, date, "haos_adminorgstruct",
                "adminorg", "adminOrg");

        if (ObjectUtils.isEmpty(dynamicObjects)) {
            return Lists.newArrayListWithExpectedSize(0);
        }

        // 所有的长编码拉平成一个集合
        Set<String> structNumberSet = Stream.of(dynamicObjects)
            .map(dy -> dy.getString("structlongnumber").split("!")).flatMap(Arrays::stream)
            .collect(Collectors.toSet());

        QFilter structNumberFilter = new QFilter("structnumber", "in", structNumberSet);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorg");
        // 按日期做时间轴过滤
        QFilter dateFilter = AdminOrgHisServiceHelper.hisDateQueryFilter(date);
        DynamicObject[] orgTeamIdDyn = serviceHelper.query("boid",
            new QFilter[] { structNumberFilter, dateFilter });

        if (ObjectUtils.isEmpty(orgTeamIdDyn)) {
            return Lists.newArrayListWithExpectedSize(0);
        }

        // 需要查上级机构团队的 机构团队 id 集合
        List<Long> needSearchOrgTeamIdList =
            Stream.of(orgTeamIdDyn).map(dy -> dy.getLong("boid")).collect(Collectors.toList());

        // 查询指定协作关系下的上级机构团队数据
        HRBaseServiceHelper teamCoopRelServiceHelper =
            new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter orgFilter = new QFilter("org", "in", needSearchOrgTeamIdList);
        QFilter coopTypeFilter = new QFilter("coopreltype", "=", coopType);
        // Relation rows are further limited to those valid on the date.
        QFilter timeLineFilter = AdminOrgHisServiceHelper.timeDateQueryFilter(date);
        DynamicObject[] teamCoopRelInfos =
            teamCoopRelServiceHelper.loadDynamicObjectArray(
                new QFilter[] { orgFilter, coopTypeFilter, timeLineFilter });

        // 获取所有的机构团队、上级机构团队ID
        Set<Long> orgTeamIdSet = new HashSet<>(teamCoopRelInfos.length);
        // Both ends of every relation are gathered so that one query can fetch names and numbers
        // for all of them.
        for (DynamicObject dynamicObject : teamCoopRelInfos) {
            orgTeamIdSet.add(dynamicObject.getLong("org.id"));
            orgTeamIdSet.add(dynamicObject.getLong("cooporgteam.id"));
        }

        // 查出所有的机构团队
        DynamicObject[] objects = serviceHelper.query("name,number,boid",
            new QFilter[] { dateFilter, new QFilter("boid", "in", orgTeamIdSet) });
        // Keyed by boid, the id that relation rows store in org and cooporgteam.
        Map<Long, DynamicObject> objectMap =
            Stream.of(objects).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));

        List<Map<String, Object>> result = new ArrayList<>(teamCoopRelInfos.length);
        for (DynamicObject dynamicObject : teamCoopRelInfos) {
            Map<String, Object> map = new HashMap<>(8);
            // 机构团队
            long orgTeamId = dynamicObject.getLong("org.id");
            map.put("orgTeamId", orgTeamId);
            DynamicObject orgTeamDy = objectMap.get(orgTeamId);
            map.put("orgTeamNumber", orgTeamDy.getString("number"));
            map.put("orgTeamName", orgTeamDy.getString("name"));

            // 协作关系
            map.put("coopTypeId", dynamicObject.getLong("coopreltype.id"));

            // 上级机构团队
            long coopOrgTeamId = dynamicObject.getLong("cooporgteam.id");
            map.put("coopOrgTeamId", coopOrgTeamId);
            DynamicObject coopOrgTeamDy = objectMap.get(coopOrgTeamId);
            // A related team with no record at the date keeps its id in the map but gets no number
            // or name keys.
            if (Objects.nonNull(coopOrgTeamDy)) {
                map.put("coopOrgTeamNumber", coopOrgTeamDy.getString("number"));
                map.put("coopOrgTeamName", coopOrgTeamDy.getString("name"));
            }

            result.add(map);
        }

        // Logs the milliseconds elapsed since the call started.
        LOGGER.info(String.format(Locale.ROOT, "batchGetSupOrgTeamInfo() time cost is: %s",
            (System.currentTimeMillis() - startTime)));

        return result;

    }

}
