/*
 * Performs the four platform sync operations through a helper class located by name at runtime, so
 * this code compiles without that class on its classpath. Each method loads the class, looks up a
 * public method taking a List by name and invokes it with a null target. Any exception, including
 * a missing class or method, is logged and not rethrown, so AdminOrgUnitSyncService's transaction
 * wrapper never sees it.
 */
package kd.hr.haos.business.infrastructure.client.platformorg;

import java.lang.reflect.Method;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgParam;

/**
 * @description 业务组织服务类(XK版)
 */
public class StarrySkyOrgUnitSyncService extends AbsOrgUnitSyncService {

    private static final Log logger = LogFactory.getLog(StarrySkyOrgUnitSyncService.class);

    /**
     * Fully qualified name of the helper that every method loads; its add, update, freeze and
     * unFreeze methods must be static and accept a List.
     */
    private static final String XK_ORG_UNIT_SERVICE_HELPER_CLASS = "kd.sys.xkbase.formplugin.yzj.diff.helper.XkOrgUnitServiceHelper";

    @Override
    public void syncAddUnitOrg(List<OrgParam> orgParams) {
        try {
            Class<?> clazz = Class.forName(XK_ORG_UNIT_SERVICE_HELPER_CLASS );
            Method method = clazz.getMethod("add",List.class);
            // A null receiver works only because the target method is static; an exception thrown
            // inside it arrives wrapped in InvocationTargetException and is caught below.
            method.invoke(null,orgParams);
        }catch (Exception e) {
            logger.error("XkOrgUnitServiceHelper.add invoke Exception",e);
        }
    }

    @Override
    public void syncUpdateUnitOrg(List<OrgParam> orgParams) {
        try {
            Class<?> clazz = Class.forName(XK_ORG_UNIT_SERVICE_HELPER_CLASS);
            Method method = clazz.getMethod("update",List.class);
            method.invoke(null,orgParams);
        }catch (Exception e) {
            logger.error("XkOrgUnitServiceHelper.update invoke Exception",e);
        }
    }

    @Override
    public void syncDisableUnitOrg(List<OrgParam> orgParams) {
        try {
            Class<?> clazz = Class.forName(XK_ORG_UNIT_SERVICE_HELPER_CLASS);
            Method method = clazz.getMethod("freeze",List.class);
            method.invoke(null,orgParams);
        }catch (Exception e) {
            logger.error("XkOrgUnitServiceHelper.freeze invoke Exception",e);
        }
    }

    @Override
    public void syncEnableUnitOrg(List<OrgParam> orgParams) {
        try {
            Class<?> clazz = Class.forName(XK_ORG_UNIT_SERVICE_HELPER_CLASS);
            Method method = clazz.getMethod("unFreeze",List.class);
            method.invoke(null,orgParams);
        }catch (Exception e) {
            logger.error("XkOrgUnitServiceHelper.unFreeze invoke Exception",e);
        }
    }

}
