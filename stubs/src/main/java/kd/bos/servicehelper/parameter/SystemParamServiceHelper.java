/* Stand-in for the host platform: application parameters, read from standin.Params. */
package kd.bos.servicehelper.parameter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import standin.Params;

public final class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String name) {
        return Params.get(appParam.getOrgId(), name);
    }

    /** Parameters by org id (as text) for each org asked for. */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam,
            Collection<Long> orgIds) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (orgIds != null) {
            for (Long orgId : orgIds) {
                result.put(String.valueOf(orgId), Params.all(orgId));
            }
        }
        return result;
    }
}
