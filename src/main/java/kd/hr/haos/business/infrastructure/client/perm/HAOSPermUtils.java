/*
 * Builds the custom input map for data permission checks: the key is a fixed prefix plus prop, and
 * the value is a one-element list holding structProjectId.
 */
package kd.hr.haos.business.infrastructure.client.perm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取控制策略参数工具类
 */
public class HAOSPermUtils {

    public static Map<String, Object> getStructProjectCustomInParam(String prop, long structProjectId) {
        Map<String, Object> map = new HashMap<>();
        map.put("hr_dataperm_structprojectid_prop_" + prop, Collections.singletonList(structProjectId));
        return map;
    }

}
