/*
 * Gathers charge-person data and in-service headcounts for administrative orgs. The charge-person
 * lookup is a remote call to the hrpi service "IHRPIEmpSupRelService". getPersonCountAndChangeInfo
 * splits large id sets into fixed-size batches and merges the per-batch maps.
 * getPersonCountAndChargeInfo makes one remote call, then runs a direct SQL query on the "hr"
 * route to count distinct employees per org. It then joins both results into one flat row list.
 */
package kd.hr.haos.business.infrastructure.client.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.infrastructure.util.constants.RPCConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * CHARGE_PERSON_MAX_THRESHOLD is inherited from the implemented RPCConstants interface and caps
 * how many org ids go into one remote call.
 */
public class HRPIRPCServiceHelper implements RPCConstants {
    private static final Log LOG = LogFactory.getLog(HRPIRPCServiceHelper.class);

    /**
     * Returns org id -> list of charge-person maps as produced by the remote service; the result
     * map is built only from what the service returns.
     */
    public static Map<Long, List<Map<String, Object>>> getPersonCountAndChangeInfo(Collection<Long> orgIds, Date queryDate) {
        int size = orgIds.size();
        // A query date on the current day is replaced by today's midnight so every call made today
        // sends the same instant; any other day is passed through unchanged.
        Date date = HRDateTimeUtils.dayEquals(new Date(), queryDate) ? HRDateTimeUtils.truncateDate(new Date()) : queryDate;
        // 组织id -> 该组织负责人集合
        Map<Long, List<Map<String, Object>>> personResult = new HashMap<>(8);
        long start = System.currentTimeMillis();

        try {
            // Sizes below the threshold use a single call. Equal or larger sizes are batched, e.g.
            // threshold N with 2N+1 ids gives calls of N, N and 1 ids.
            if (size < CHARGE_PERSON_MAX_THRESHOLD) {
                // The service map replaces the empty HashMap, so in this branch the returned map
                // is whatever object the service returns.
                personResult = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
                        .invokeHRMPService("hrpi",
                                "IHRPIEmpSupRelService",
                                "queryChargePersonByOrgId",
                                new Object[]{new ArrayList<>(orgIds), date});

                LOG.info("queryChargePersonByOrgId: resultSize={}, orgIds size={}, sample={}, queryDate={}",
                        personResult == null ? 0 : personResult.size(), orgIds == null ? 0 : orgIds.size(),
                        personResult, HRDateTimeUtils.formatDate(queryDate, null));
            } else {
                // 超过阈值时分批查询
                List<Long> orgList = new ArrayList<>(CHARGE_PERSON_MAX_THRESHOLD);
                int i = 0;
                // A batch is filled until it holds N ids. The id that arrives next triggers the
                // call for the full batch and then opens the next batch, which is why the counter
                // restarts at 1 rather than 0.
                for (Long orgId : orgIds) {
                    if (i < CHARGE_PERSON_MAX_THRESHOLD) {
                        orgList.add(orgId);
                        i++;
                    } else {
                        Map<Long, List<Map<String, Object>>> batchResult = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
                                .invokeHRMPService("hrpi",
                                        "IHRPIEmpSupRelService",
                                        "queryChargePersonByOrgId",
                                        new Object[]{orgList, date});

                        LOG.info("queryChargePersonByOrgId: resultSize={}, orgIds size={}, sample={}, queryDate={}",
                                personResult == null ? 0 : personResult.size(), orgIds == null ? 0 : orgIds.size(),
                                personResult, HRDateTimeUtils.formatDate(queryDate, null));

                        // Batches are merged with putAll, so an org id appearing in two batches
                        // keeps the value from the later batch.
                        personResult.putAll(batchResult);
                        orgList.clear();
                        i = 1;
                        orgList.add(orgId);
                    }
                }
                // Sends the last, partly filled batch left over after the loop; it is never empty
                // when the loop has run at least once.
                if (orgList.size() > 0) {
                    Map<Long, List<Map<String, Object>>> batchResult2 = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
                            .invokeHRMPService("hrpi",
                                    "IHRPIEmpSupRelService",
                                    "queryChargePersonByOrgId",
                                    new Object[]{orgList, date});
                    LOG.info("queryChargePersonByOrgId: resultSize={}, orgIds size={}, sample={}, queryDate={}",
                            personResult == null ? 0 : personResult.size(), orgList == null ? 0 : orgList.size(),
                            personResult, HRDateTimeUtils.formatDate(queryDate, null));
                    personResult.putAll(batchResult2);
                }
            }
        } catch (Exception e) {
            LOG.error("queryChargePersonByOrgId error ", e);
            // Any failure, from the remote call or the casts, surfaces as a KDBizException with
            // this class name as code and the original message as text.
            throw new KDBizException(new ErrorCode(HRPIRPCServiceHelper.class.getName(), e.getMessage()));
        }
        LOG.info("getPersonCountAndChangeInfo cost time{}", System.currentTimeMillis() - start);
        return personResult;
    }

    /**
     * 查询组织内在职人数及负责人信息
     */
    public static List<Map<String, Object>> getPersonCountAndChargeInfo(List<Long> adminOrgIds, Date queryDate) {
        // 查询组织负责人
        Map<Long, List<Map<String, Object>>> personByOrgIdList =
                (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                        "IHRPIEmpSupRelService", "queryChargePersonByOrgId", new Object[]{adminOrgIds, queryDate});

        // 查询组织在职人员列表
        String adminOrgIdStr = adminOrgIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        if (HRStringUtils.isEmpty(adminOrgIdStr)) {
            adminOrgIdStr = "0";
        }
        // 根据任职状态类别，查识别为在职状态的任职状态
        HRBaseServiceHelper posStatusHelper = new HRBaseServiceHelper("hbss_poststate");
        // Collects, comma-joined, the ids of all post states whose state class is 1010; only
        // positions in these states count as employed below.
        String posStatusIds = Arrays.stream(posStatusHelper.query("id", new QFilter[]{new QFilter("poststatecls", "=", 1010L)}))
                .map(dy -> dy.getString("id")).collect(Collectors.joining(","));
        if (HRStringUtils.isEmpty(posStatusIds)) {
            // 没找到在职的任职状态，拼接个0占位，防止sql语句报错
            posStatusIds = "0";
        }

        // The default to now applies only to the SQL below; the charge-person call above has
        // already been made with the original argument.
        if (queryDate == null) {
            queryDate = new Date();
        }
        // Org ids and status ids are concatenated into the SQL text, while the date is bound. Both
        // relations must strictly straddle the query date: start before it and end after it.
        String sql = "select a.femployeeid as employee,b.fadminorgid as adminorg from t_hrpi_empentrel a left join t_hrpi_empposorgrel b on a.femployeeid = b.femployeeid where a.fstartdate < ? and a.fenddate > ? and b.fstartdate < ? and b.fenddate > ? and a.fishired = '1' and b.fadminorgid in (" + adminOrgIdStr + ") and b.fposstatus in (" + posStatusIds + ") and b.fisdeleted = '0'";

        LOG.info("getPersonCountAndChargeInfo sql: {}, queryDate : {}", sql, queryDate);

        // The same date is bound to all four placeholders, in the order a.fstartdate, a.fenddate,
        // b.fstartdate, b.fenddate.
        List<Map<String, Long>> adminOrgEmployeeIds = HRDBUtil.query(DBRoute.of("hr"), sql, new Object[]{queryDate, queryDate, queryDate, queryDate}, rs -> {
            List<Map<String, Long>> listDB = Lists.newArrayListWithCapacity(16);
            while (rs.next()) {
                Map<String, Long> tempMap = Maps.newHashMapWithExpectedSize(2);
                tempMap.put("employee", rs.getLong("employee"));
                tempMap.put("adminorg", rs.getLong("adminorg"));
                listDB.add(tempMap);
            }
            return listDB;
        });

        // An employee can match several position rows in one org, so ids are collected into a set.
        // For example, rows (e1,o1),(e1,o1),(e2,o1) give o1 -> {e1,e2}.
        Map<Long, Set<Long>> adminOrgEmployeeCount = adminOrgEmployeeIds.stream()
                .collect(Collectors.groupingBy(data -> data.get("adminorg"),
                        Collectors.mapping(data -> data.get("employee"), Collectors.toSet())));

        // Reduces each set to its size, so the example above yields o1 -> 2.
        Map<Long, Long> adminOrgToDistinctEmployeeCount = adminOrgEmployeeCount.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> (long) entry.getValue().size()));

        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(10);
        // Output follows the order of adminOrgIds and repeats an org once per charge person.
        for (Long adminOrgId : adminOrgIds) {
            List<Map<String, Object>> chargePersons = personByOrgIdList.get(adminOrgId);
            // An org without charge persons still gets exactly one row, holding only adminorg and
            // count.
            if (chargePersons == null || chargePersons.isEmpty()) {
                chargePersons = Lists.newArrayListWithCapacity(1);
                chargePersons.add(Maps.newHashMapWithExpectedSize(2));
            }
            for (Map<String, Object> chargePerson : chargePersons) {
                chargePerson.put("adminorg", adminOrgId);
                // Count is null when the SQL found no employed person for the org. Maps returned
                // by the service are modified in place and reused as result rows.
                chargePerson.put("count", adminOrgToDistinctEmployeeCount.get(adminOrgId));
                result.add(chargePerson);
            }
        }
        return result;
    }

}
