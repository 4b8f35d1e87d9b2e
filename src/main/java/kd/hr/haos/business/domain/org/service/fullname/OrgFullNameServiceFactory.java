/*
 * Picks a full-name rule service from a configuration's "configtype": "orgstruct", "orglayer" or
 * "orgtype". A null configuration or any other type falls back to the default rule built from the
 * default configuration, so a service is always returned.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.constants.AdminOrgFullNameConstants;

/**
 * hr-haos-business
 * 管理组织全名服务工厂
 */
public class OrgFullNameServiceFactory implements AdminOrgFullNameConstants {

    public static IOrgFullNameService getOrgFullNameService(DynamicObject ruleConfigDy){
        IOrgFullNameService fullNameService = null;
        if(ruleConfigDy != null){
            String configType = ruleConfigDy.getString("configtype");
            // When a configuration is given, its "configtype" must be non-null, since a switch on
            // a null String throws NullPointerException.
            switch (configType){
                case "orgstruct":
                    fullNameService = new OrgFullNameDefaultService(ruleConfigDy);
                    break;
                case "orglayer":
                    fullNameService = new OrgFullNameLayerService(ruleConfigDy);
                    break;
                case "orgtype":
                    fullNameService = new OrgFullNameAdminOrgTypeService(ruleConfigDy);
                    break;
                default:
                    break;
            }
        }
        if(fullNameService == null){
            fullNameService = new OrgFullNameDefaultService(OrgFullNameConfigHelper.getDefaultOrgFullNameConfigDy());
        }
        return fullNameService;
    }
}
