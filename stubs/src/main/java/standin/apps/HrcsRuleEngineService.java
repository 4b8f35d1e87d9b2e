/*
 * Stand-in for the host platform: the rule engine of another application (app "hrcs", service
 * IHRCSRuleEngineService) as the staff project rules call it. Policies are rows of hrcs_policy
 * (number, name, bizapp, scene, bunumber, enable "1") with condition entries (param, ids "501,502").
 * A request runs the enabled policies of its executePolicyIds (the module always names them); it
 * matches a policy when each condition's param in its inputParams holds one of the ids (a policy
 * without conditions matches everyone).
 */
package standin.apps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Ids;
import standin.Store;

public class HrcsRuleEngineService {

    private static final String POLICY = "hrcs_policy";

    /**
     * @param info number, name, bizApp, sceneNumber, buNumber and conditions {param: [ids]}
     * @return the new policy's id
     */
    public Long addPolicy(Map<String, Object> info) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Ids.next());
        row.put("number", info.get("number"));
        row.put("name", info.get("name"));
        row.put("bizapp", info.get("bizApp"));
        row.put("scene", info.get("sceneNumber"));
        row.put("bunumber", info.get("buNumber"));
        row.put("enable", "1");
        List<Map<String, Object>> conditions = new ArrayList<>();
        Object given = info.get("conditions");
        if (given instanceof Map) {
            ((Map<?, ?>) given).forEach((param, ids) -> {
                Map<String, Object> condition = new LinkedHashMap<>();
                condition.put("id", Ids.next());
                condition.put("param", String.valueOf(param));
                condition.put("ids", ids instanceof Collection ? ((Collection<?>) ids).stream().map(String::valueOf)
                        .collect(Collectors.joining(",")) : String.valueOf(ids));
                conditions.add(condition);
            });
        }
        row.put("conditions", conditions);
        Store.save(POLICY, new DynamicObject[]{Store.fromMap(POLICY, row)});
        return (Long) row.get("id");
    }

    public void deletePolicy(Long policyId) {
        Store.delete(POLICY, List.of(policyId));
    }

    /**
     * @return per request: serialNumber, matched and the ids of the policies it matched
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> batchExecute(List<Map<String, Object>> requests) {
        List<DynamicObject> policies = Store.rows(POLICY).stream().filter(p -> "1".equals(p.getString("enable")))
                .collect(Collectors.toList());
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            Collection<Object> policyIds = (Collection<Object>) request.get("executePolicyIds");
            Map<String, Object> input = (Map<String, Object>) request.get("inputParams");
            List<Long> matched = policies.stream()
                    .filter(p -> policyIds.stream().anyMatch(id -> Long.parseLong(id.toString()) == p.getLong("id")))
                    .filter(p -> p.getDynamicObjectCollection("conditions").stream().allMatch(c -> holds(c, input)))
                    .map(p -> p.getLong("id")).collect(Collectors.toList());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("serialNumber", request.get("serialNumber"));
            result.put("matched", !matched.isEmpty());
            result.put("policyIds", matched);
            results.add(result);
        }
        return results;
    }

    private static boolean holds(DynamicObject condition, Map<String, Object> input) {
        Object value = input == null ? null : input.get(condition.getString("param"));
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return id != null && Arrays.asList(condition.getString("ids").split(",")).contains(String.valueOf(id).trim());
    }
}
