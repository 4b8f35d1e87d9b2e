/*
 * Picks the sync implementation by environment: StarrySkyOrgUnitSyncService when HRXKUtils reports
 * an XK environment, otherwise CosmicOrgUnitSyncService; every call returns a new instance.
 */
package kd.hr.haos.business.infrastructure.client.platformorg;

import kd.hr.hbp.common.util.HRXKUtils;

/**
 * @description 业务组织服务工厂类
 */
public class OrgUnitSyncServiceFactory {

    public static kd.hr.haos.business.infrastructure.client.platformorg.IOrgUnitSyncService getInstance() {
        if (HRXKUtils.isXKEnvironment()) {
            return new StarrySkyOrgUnitSyncService();
        }
        return new CosmicOrgUnitSyncService();
    }

}
