/*
 * Staff projects and their occupation rules. A project's rule is a policy of the rule engine, a
 * service of another application (scene UncontrolledHeadcount of app homs): addPolicy creates it and
 * links it to the project, delPolicy removes it. The batch calls ask the engine which persons a
 * policy matches; a matched person takes no place. Each business org runs the policies of the
 * projects its enabled staff plans use, under the org's number.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.models.StaffCallRuleEngineParamBo;
import kd.hr.haos.business.domain.staff.service.IStaffProjectService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 编制项目服务（占编规则）
 */
public class StaffProjectServiceImpl implements IStaffProjectService {

    private static final Log logger = LogFactory.getLog(StaffProjectServiceImpl.class);

    /** 规则引擎服务 */
    private static final String RULE_APP = "hrcs";
    private static final String RULE_SERVICE = "IHRCSRuleEngineService";

    private final StaffProjectRepository staffProjectRepository = StaffProjectRepository.getInstance();

    @Override
    public void delPolicy(Long projectId) {
        // Nothing happens when the project is missing or has no policy (0), so the rule engine is
        // never asked to delete an id of 0.
        DynamicObject project = staffProjectRepository.getServiceHelper().loadDynamicObject(projectId);
        if (project == null || project.getLong("policy") == 0L) {
            return;
        }
        // The policy is deleted in the rule engine before the link is cleared, so if this call
        // throws, the project keeps its policy id.
        HRMServiceHelper.invokeHRMPService(RULE_APP, RULE_SERVICE, "deletePolicy", project.getLong("policy"));
        // 0 is the value getOrgPolicyMap filters out, so after this save the project adds no
        // policy to any org.
        project.set("policy", 0L);
        staffProjectRepository.getServiceHelper().save(new DynamicObject[]{project});
    }

    /**
     * @param orgProjectInfo 规则信息（编码、名称、业务组织编码 buNumber、条件 conditions），
     *                       含编制项目 staffproject 时规则挂到该项目上
     * @return 规则id
     */
    @Override
    public Long addPolicy(Map<String, Object> orgProjectInfo) {
        // The copy keeps the caller's map free of the bizApp and sceneNumber entries put below.
        Map<String, Object> policy = new HashMap<>(orgProjectInfo);
        policy.put("bizApp", "homs");
        policy.put("sceneNumber", "UncontrolledHeadcount");
        Object result = HRMServiceHelper.invokeHRMPService(RULE_APP, RULE_SERVICE, "addPolicy", policy);
        // The engine result goes through its text form, so a Long 123, an Integer 123 or the
        // string "123" all become 123L; a null result gives a null id and skips the link step.
        Long policyId = result == null ? null : Long.valueOf(result.toString());
        // The project id may come as a number or as text, so it too is parsed from toString.
        Object projectId = orgProjectInfo.get("staffproject");
        // Without a returned id or a staffproject entry the policy is created but linked to
        // nothing, and the id, or null, is still returned.
        if (policyId != null && projectId != null) {
            DynamicObject project = staffProjectRepository.getServiceHelper().loadDynamicObject(Long.valueOf(projectId.toString()));
            if (project != null) {
                project.set("policy", policyId);
                staffProjectRepository.getServiceHelper().save(new DynamicObject[]{project});
            }
        }
        return policyId;
    }

    /**
     * Runs every policy of each person's business org on the person's dimensions.
     *
     * @return key "match": persons some policy matches, "notmatch": the others
     */
    @Override
    public Map<String, List<DynamicObject>> batchCallRuleEngineFromSync(List<DynamicObject> orgPersonStaffInfoList) {
        // Both keys are present even for empty input, so callers can read either list without a
        // null check.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(2);
        result.put("match", Lists.newArrayList());
        result.put("notmatch", Lists.newArrayList());
        if (CollectionUtils.isEmpty(orgPersonStaffInfoList)) {
            return result;
        }
        // orgteam holds the administrative org boid; the set removes duplicates before the
        // lookups.
        Set<Long> orgTeamIds = orgPersonStaffInfoList.stream().map(dyn -> dyn.getLong("orgteam")).collect(Collectors.toSet());
        // Teams with no current-version row are missing from this map, so their persons get a null
        // org and no policies below.
        Map<Long, Long> orgTeamVsOrgMap = getOrgTeamVsOrgMap(orgTeamIds);
        Set<Long> orgIds = new HashSet<>(orgTeamVsOrgMap.values());
        Map<Long, String> orgNumberMap = OrgPersonStaffInfoRepository.getInstance().getOrgNumberById(new ArrayList<>(orgIds));
        // Maps only business orgs with at least one enabled plan whose project has a policy.
        Map<Long, List<Long>> orgPolicyMap = getOrgPolicyMap(orgIds);

        // One helper instance is shared by every request built in the loop.
        StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
        List<StaffCallRuleEngineParamBo> paramBos = Lists.newArrayListWithExpectedSize(orgPersonStaffInfoList.size());
        Map<String, DynamicObject> serialNumberVsInfoMap = Maps.newHashMapWithExpectedSize(orgPersonStaffInfoList.size());
        for (DynamicObject info : orgPersonStaffInfoList) {
            Long orgId = orgTeamVsOrgMap.get(info.getLong("orgteam"));
            // Each (person, policy) pair becomes one request: a person whose org has policies 10
            // and 20 gets two requests with two serial numbers, both pointing back to that person.
            // A person whose org has no policy gets no request and lands in "notmatch".
            for (Long policyId : orgPolicyMap.getOrDefault(orgId, Collections.emptyList())) {
                String serialNumber = ID.genStringId();
                paramBos.add(new StaffCallRuleEngineParamBo(info, policyId, orgNumberMap.get(orgId), serialNumber, staffExtEntryHelper));
                serialNumberVsInfoMap.put(serialNumber, info);
            }
        }
        // A person counts as matched when any one of their requests matches; serials the engine
        // returns that were never sent are dropped by the null filter.
        Set<DynamicObject> matched = callRuleEngine(paramBos).stream().map(serialNumberVsInfoMap::get)
                .filter(Objects::nonNull).collect(Collectors.toSet());
        // The loop keeps input order and puts every person in exactly one of the two lists.
        for (DynamicObject info : orgPersonStaffInfoList) {
            result.get(matched.contains(info) ? "match" : "notmatch").add(info);
        }
        return result;
    }

    /**
     * Runs the policies of each request's business org (orgId) on its dimensions.
     *
     * @return 命中规则的请求流水号
     */
    @Override
    public List<String> batchCallRuleEngine(List<StaffCallRuleEngineParamBo> callRuleEngineParamBoList) {
        if (CollectionUtils.isEmpty(callRuleEngineParamBoList)) {
            return new ArrayList<>();
        }
        // getOrgId here is the business org, used both for the org number and the policy lookup.
        Set<Long> orgIds = callRuleEngineParamBoList.stream().map(StaffCallRuleEngineParamBo::getOrgId).collect(Collectors.toSet());
        Map<Long, String> orgNumberMap = OrgPersonStaffInfoRepository.getInstance().getOrgNumberById(new ArrayList<>(orgIds));
        Map<Long, List<Long>> orgPolicyMap = getOrgPolicyMap(orgIds);
        List<StaffCallRuleEngineParamBo> paramBos = Lists.newArrayListWithExpectedSize(callRuleEngineParamBoList.size());
        for (StaffCallRuleEngineParamBo paramBo : callRuleEngineParamBoList) {
            List<Long> policyIds = orgPolicyMap.get(paramBo.getOrgId());
            // An org without policies has no special rule, so its requests are not sent.
            if (CollectionUtils.isEmpty(policyIds)) {
                continue;
            }
            // The bu number and policy ids are written onto the caller's own request objects.
            paramBo.setBuNumber(orgNumberMap.get(paramBo.getOrgId()));
            paramBo.setExecutePolicyIds(policyIds);
            paramBos.add(paramBo);
        }
        // Requests skipped above are never sent, so their serial numbers are never in the result.
        return callRuleEngine(paramBos);
    }

    /**
     * @return 命中任一规则的流水号
     */
    @SuppressWarnings("unchecked")
    private List<String> callRuleEngine(List<StaffCallRuleEngineParamBo> paramBos) {
        // An empty batch returns at once without calling the rule engine.
        if (paramBos.isEmpty()) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> params = paramBos.stream().map(StaffCallRuleEngineParamBo::toParamMap).collect(Collectors.toList());
        // All requests go to the engine in one batchExecute call.
        Object result = HRMServiceHelper.invokeHRMPService(RULE_APP, RULE_SERVICE, "batchExecute", params);
        // A null or non-list result is logged and treated as no match at all.
        if (!(result instanceof List)) {
            logger.info("StaffProjectServiceImpl.callRuleEngine no result");
            return new ArrayList<>();
        }
        // Only entries whose matched value is Boolean.TRUE count; distinct keeps a serial once
        // even when the engine reports it more than once.
        return ((List<Map<String, Object>>) result).stream()
                .filter(map -> Boolean.TRUE.equals(map.get("matched")))
                .map(map -> (String) map.get("serialNumber")).distinct().collect(Collectors.toList());
    }

    /**
     * 业务组织 -> 其启用编制所用编制项目上的规则id
     */
    private Map<Long, List<Long>> getOrgPolicyMap(Set<Long> orgIds) {
        // Only enabled plans ("1") take part in the occupation rules.
        QFilter filter = new QFilter("org", "in", orgIds);
        filter.and("enable", "=", "1");
        DynamicObject[] staffs = StaffRepository.getInstance().getServiceHelper().queryOriginalArray("org, staffproject",
                new QFilter[]{filter});
        Set<Long> projectIds = Arrays.stream(staffs).map(dyn -> dyn.getLong("staffproject")).collect(Collectors.toSet());
        DynamicObject[] projects = staffProjectRepository.getServiceHelper().queryOriginalArray("id, policy",
                new QFilter[]{new QFilter("id", "in", projectIds)});
        // Projects with policy 0 are dropped; on a repeated project id the first row is kept.
        Map<Long, Long> projectPolicyMap = Arrays.stream(projects).filter(dyn -> dyn.getLong("policy") != 0L)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("policy"), (v1, v2) -> v1));
        // Plans whose project has no policy drop out, and the set removes repeats: plans of org 1
        // on projects A and B, both with policy 10, plus project C with none, give {1: [10]}. Orgs
        // left with no policy are absent from the map.
        return Arrays.stream(staffs).filter(dyn -> projectPolicyMap.containsKey(dyn.getLong("staffproject")))
                .collect(Collectors.groupingBy(dyn -> dyn.getLong("org"),
                        Collectors.mapping(dyn -> projectPolicyMap.get(dyn.getLong("staffproject")),
                                Collectors.collectingAndThen(Collectors.toSet(), ArrayList::new))));
    }

    /**
     * 行政组织boid -> 所属业务组织id
     */
    private Map<Long, Long> getOrgTeamVsOrgMap(Set<Long> orgTeamIds) {
        QFilter filter = new QFilter("boid", "in", orgTeamIds);
        // Only the current version of each administrative org is read, so the business org
        // reflects today's assignment.
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] orgs = new HRBaseServiceHelper("haos_adminorgdetail").queryOriginalArray("boid, org",
                new QFilter[]{filter});
        // If several current rows share a boid, the first row's org wins instead of throwing.
        return Arrays.stream(orgs).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn.getLong("org"), (v1, v2) -> v1));
    }
}
