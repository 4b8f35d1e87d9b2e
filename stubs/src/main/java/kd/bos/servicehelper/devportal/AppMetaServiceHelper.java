/* Stand-in for the host platform: application designs kept in standin.Designer; an unknown app is an empty one. Saves are recorded. */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import standin.Designer;
import standin.Recorder;

public class AppMetaServiceHelper {

    public static AppMenuElement CreateBlankAppMenuElement() {
        return new AppMenuElement();
    }

    public static AppMetadata loadAppMetadataById(String appId, boolean loadSubApps) {
        synchronized (Designer.class) {
            return Designer.APPS.computeIfAbsent(appId, AppMetadata::new);
        }
    }

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean loadSubApps) {
        return loadAppMetadataById(appId, loadSubApps);
    }

    public static Map<String, Object> save(AppMetadata metadata) {
        synchronized (Designer.class) {
            Designer.APPS.put(metadata.getId(), metadata);
        }
        List<Map<String, Object>> menus = new ArrayList<>();
        metadata.getAppMenus().forEach(menu -> menus.add(menu.snapshot()));
        Recorder.record("metadata", "saveApp", metadata.getId(), menus);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
