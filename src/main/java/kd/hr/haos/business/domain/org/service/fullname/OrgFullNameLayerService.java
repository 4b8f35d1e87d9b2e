/*
 * Full-name rule that picks each level's org by its "adminorglayer" value, as set in the
 * "orglayer" entry.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * hr-haos-business
 * 管理组织全名基于管理组织层级的取值规则服务
 */
public class OrgFullNameLayerService extends OrgFullNameBaseDataMapService {

    public OrgFullNameLayerService(DynamicObject orgFullNameConfigDy) {
        super(orgFullNameConfigDy, "orglayer", "adminorglayer");
    }

}
