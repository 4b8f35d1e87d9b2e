/* Stand-in for the host platform: maps an entry app to the app its permissions are checked in (the same app). */
package kd.hr.hbp.business.servicehelper;

public final class AppIdServiceHelper {

    private AppIdServiceHelper() {
    }

    public static String getPermAppId(String entryAppId, String entityNumber) {
        return entryAppId;
    }
}
