/* Stand-in for the host platform: privacy desensitisation; no strategy is configured. */
package kd.bos.dataentity.privacy;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;

public class PrivacyCenterUtils {

    public static String getDesensitizeStrategy(Object fieldProp, String scene, DynamicObject data) {
        Recorder.record("privacy", "getDesensitizeStrategy", String.valueOf(fieldProp), scene);
        return null;
    }
}
