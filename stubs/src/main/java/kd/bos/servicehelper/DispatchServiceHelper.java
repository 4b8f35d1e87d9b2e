/*
 * Stand-in for the host platform: calls a service of another cloud/app. Every call is recorded;
 * a service standin.Services knows answers, any other answers an empty result map (nothing to report).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import standin.Recorder;
import standin.Services;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Recorder.record("bizservice", cloudId, appId, serviceName, methodName,
                params == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(params)));
        return Services.serving(appId, serviceName) == null ? new HashMap<String, Object>()
                : Services.invoke(appId, serviceName, methodName, params);
    }
}
