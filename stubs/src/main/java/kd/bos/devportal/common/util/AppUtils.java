/* Stand-in for the host platform: designer utilities: operation logs (recorded) and application numbers. */
package kd.bos.devportal.common.util;

import standin.Recorder;

public class AppUtils {

    public static void addLog(String entity, String operation, String description) {
        Recorder.record("metadata", "log", entity, operation, description);
    }

    public static String autoExtendedNumber(String number) {
        return number;
    }

    /** The number with the suffix, unless it already ends with it. */
    public static String autoAppNumber(String bizCloudId, String number, String suffix) {
        return number == null || suffix == null || number.endsWith(suffix) ? number : number + suffix;
    }
}
