/*
 * Standard implementation of the four platform sync operations: each method passes the whole
 * OrgParam list straight to the matching OrgUnitServiceHelper call, so any exception it throws
 * reaches AdminOrgUnitSyncService, which rolls back its new transaction and rethrows.
 */
package kd.hr.haos.business.infrastructure.client.platformorg;

import java.util.List;

import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @description 业务组织服务类(标准云版)
 */
public class CosmicOrgUnitSyncService extends AbsOrgUnitSyncService {

    @Override
    public void syncAddUnitOrg(List<OrgParam> orgParams) {
        OrgUnitServiceHelper.add(orgParams);
    }

    @Override
    public void syncUpdateUnitOrg(List<OrgParam> orgParams) {
        OrgUnitServiceHelper.update(orgParams);
    }

    @Override
    public void syncDisableUnitOrg(List<OrgParam> orgParams) {
        OrgUnitServiceHelper.freeze(orgParams);
    }

    @Override
    public void syncEnableUnitOrg(List<OrgParam> orgParams) {
        OrgUnitServiceHelper.unFreeze(orgParams);
    }

}
