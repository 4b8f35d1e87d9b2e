/* Stand-in for the host platform: platform permission checks; every check is recorded and permitted. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;
import standin.Recorder;

/**
 * Every check passes whatever the user, app or entity, unlike the platform, which grants only the
 * permissions assigned to the user.
 */
public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        Recorder.record("permission", "checkPermission", userId, appId, entityNumber, permItemId);
        return true;
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNumber) {
        Recorder.record("permission", "hasViewPermission", userId, appId, entityNumber);
        return true;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber,
            String permItemId, boolean includeSub) {
        Recorder.record("permission", "getAllPermOrgs", userId, viewType, appId, entityNumber, permItemId);
        return new HasPermOrgResult(true, new ArrayList<>());
    }
}
