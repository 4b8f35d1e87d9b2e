/*
 * Declares one operation: creating a root org from an org team and a structure type.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IOtherOrgStructService {
    void createRootOrg(DynamicObject orgTeam, DynamicObject structType);
}
