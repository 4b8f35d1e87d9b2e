/* Stand-in for the host platform: org-unit sync of the platform; records each request and marks it successful. */
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.org.model.OrgParam;
import standin.Recorder;

/**
 * Every request is marked successful without any check, unlike the platform's org sync, which can
 * reject a request.
 */
public final class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    public static void add(List<OrgParam> params) {
        sync("add", params);
    }

    public static void update(List<OrgParam> params) {
        sync("update", params);
    }

    public static void freeze(List<OrgParam> params) {
        sync("freeze", params);
    }

    public static void unFreeze(List<OrgParam> params) {
        sync("unFreeze", params);
    }

    private static void sync(String action, List<OrgParam> params) {
        for (OrgParam param : params) {
            Recorder.record("orgunit", action, param.getId(), param.getCustomOrgId(), param.getNumber(), param.getName(),
                    param.getParentId(), param.getPropertyMap());
            param.setSuccess(true);
        }
    }
}
