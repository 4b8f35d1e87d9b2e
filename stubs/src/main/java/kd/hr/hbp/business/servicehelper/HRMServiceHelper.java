/*
 * Stand-in for the host platform: calls a service of an HR application. Every call is recorded,
 * then served by standin.Services (app "haos": the own class services.json names; other apps: the
 * replacements in standin.apps); a service nothing serves answers null.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Recorder;
import standin.Services;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        Recorder.record("hrmservice", appId, serviceName, methodName,
                params == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(params)));
        return Services.invoke(appId, serviceName, methodName, params);
    }
}
