/*
 * Full-name rule that picks each level's org by its "adminorgtype" value, as set in the "orgtype"
 * entry.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * hr-haos-business
 * 管理组织全名基于管理组织类别的取值规则服务
 */
public class OrgFullNameAdminOrgTypeService extends OrgFullNameBaseDataMapService {

    public OrgFullNameAdminOrgTypeService(DynamicObject orgFullNameConfigDy) {
        super(orgFullNameConfigDy, "orgtype", "adminorgtype");
    }

}
