/* Stand-in for the host platform: calls a service of another HR application; recorded, answered with null. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Recorder;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        Recorder.record("hrmservice", appId, serviceName, methodName,
                params == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(params)));
        return null;
    }
}
