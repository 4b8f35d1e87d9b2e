/*
 * Stand-in for the host platform: the RPC layer between HR applications. A call to (app, service,
 * method) goes to the own class that services.json names for an app "haos" service, or to the
 * replacement of another application's service in standin.apps; anything else answers null.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

import kd.bos.exception.KDBizException;

public final class Services {

    private static final Map<String, String> OTHER_APPS = Map.of(
            "hbpm/IPositionService", "standin.apps.HbpmPositionService",
            "hbjm/IHBJMJobService", "standin.apps.HbjmJobService",
            "hrpi/IHRPIEmpSupRelService", "standin.apps.HrpiEmpSupRelService",
            "hrcs/IHRCSBizDataPermissionService", "standin.apps.HrcsPermissionService",
            "hrcs/IHRCSStrategyService", "standin.apps.HrcsStrategyService",
            "hrcs/IHRCSService", "standin.apps.HrcsService",
            "hrcs/IHRCSRuleEngineService", "standin.apps.HrcsRuleEngineService");

    private Services() {
    }

    /** The class serving a service, or null when nothing serves it. */
    public static String serving(String appId, String serviceName) {
        if ("haos".equals(appId)) {
            return Settings.file("services").getString(serviceName);
        }
        return OTHER_APPS.get(appId + "/" + serviceName);
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        String className = serving(appId, serviceName);
        if (className == null) {
            return null;
        }
        try {
            return MethodUtils.invokeMethod(Settings.instance(className), methodName, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new KDBizException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(appId + "." + serviceName + "." + methodName + ": " + e);
        }
    }
}
