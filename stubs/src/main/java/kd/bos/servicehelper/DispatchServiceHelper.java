/* Stand-in for the host platform: calls a service of another cloud/app; recorded, answered with null. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Recorder;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Recorder.record("bizservice", cloudId, appId, serviceName, methodName,
                params == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(params)));
        return null;
    }
}
