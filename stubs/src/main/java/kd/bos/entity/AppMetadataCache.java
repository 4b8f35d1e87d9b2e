/* Stand-in for the host platform: application info and menus, answered from the apps saved through AppMetaServiceHelper. */
package kd.bos.entity;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class AppMetadataCache {

    /** Any app number is known; its id is the number itself. */
    public static AppInfo getAppInfo(String appNumber) {
        return appNumber == null ? null : new AppInfo(appNumber);
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        return AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false).getAppMenus().stream()
                .map(menu -> new AppMenuInfo(menu.getId())).collect(Collectors.toList());
    }
}
