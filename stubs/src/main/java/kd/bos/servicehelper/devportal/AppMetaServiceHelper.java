/*
 * Stand-in for the host platform: an application's design is its menus, kept as rows of bos_devportal_menu in the
 * store (the menu's settings and its app's id "bizappid"); an unknown app has none. Saves are recorded.
 */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import standin.Recorder;
import standin.Store;

/**
 * Keeps app menus as Store rows tagged with bizappid. Loading drops that key from each menu's
 * settings and ignores loadSubApps. Save replaces all of the app's rows, records the save and
 * always reports success.
 */
public class AppMetaServiceHelper {

    public static AppMenuElement CreateBlankAppMenuElement() {
        return new AppMenuElement();
    }

    public static AppMetadata loadAppMetadataById(String appId, boolean loadSubApps) {
        AppMetadata metadata = new AppMetadata(appId);
        for (DynamicObject menu : Store.select("bos_devportal_menu", new QFilter[] {new QFilter("bizappid", "=", appId)})) {
            Map<String, Object> settings = Store.toPlain(menu);
            settings.remove("bizappid");
            metadata.getAppMenus().add(new AppMenuElement(settings));
        }
        return metadata;
    }

    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean loadSubApps) {
        return loadAppMetadataById(appId, loadSubApps);
    }

    public static Map<String, Object> save(AppMetadata metadata) {
        Store.delete("bos_devportal_menu", new QFilter[] {new QFilter("bizappid", "=", metadata.getId())});
        List<Map<String, Object>> menus = new ArrayList<>();
        List<DynamicObject> rows = new ArrayList<>();
        for (AppMenuElement menu : metadata.getAppMenus()) {
            menus.add(menu.snapshot());
            Map<String, Object> row = menu.snapshot();
            row.put("bizappid", metadata.getId());
            rows.add(Store.fromMap("bos_devportal_menu", row));
        }
        Store.save("bos_devportal_menu", rows.toArray(new DynamicObject[0]));
        Recorder.record("metadata", "saveApp", metadata.getId(), menus);
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
