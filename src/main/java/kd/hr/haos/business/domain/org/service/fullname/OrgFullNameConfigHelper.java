/*
 * Loads and saves the full-name rule configurations of "haos_orgfullnameconfig". The active
 * configuration is chosen by filters that an extension plugin may supply, while the default one is
 * always found by the fixed id filter.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.haos.business.extpoint.IOrgFullNameServiceExtPlugin;
import kd.sdk.hr.haos.business.extpoint.OrgFullNameServiceExtArg;

/**
 * hr-haos-business
 * 管理组织全名规则配置数据操作助手
 */
public class OrgFullNameConfigHelper {
    /**
     * Shared helper bound to the configuration entity; every load and save here goes through it.
     */
    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("haos_orgfullnameconfig");

    public static DynamicObject[] getAllOrgFullNameConfigDys() {
        return CONFIG_HELPER.loadDynamicObjectArray(null);
    }

    public static DynamicObject getOrgFullNameConfigDy() {
        // Filters come from the extension plugin, with the default configuration's filter as the
        // fallback.
        return CONFIG_HELPER.loadDynamicObject(getOrgFullNameConfigQFilters(false).toArray(new QFilter[0]));
    }

    public static DynamicObject getDefaultOrgFullNameConfigDy() {
        return CONFIG_HELPER.loadDynamicObject(getOrgFullNameConfigQFilters(true).toArray(new QFilter[0]));
    }

    public static void updateOrgFullNameConfigDy(DynamicObject[] orgFullNameConfigDys) {
        CONFIG_HELPER.save(orgFullNameConfigDys);
    }

    private static List<QFilter> getOrgFullNameConfigQFilters(boolean isDefault) {
        // 默认配置Id为1010
        QFilter defaultFilter = new QFilter("id", "=", 1010L);
        if (isDefault) {
            return Lists.newArrayList(defaultFilter);
        }
        PluginProxy<IOrgFullNameServiceExtPlugin> orgFullNameServiceExtPluginProxy =
                PluginProxy.create(IOrgFullNameServiceExtPlugin.class,
                        IOrgFullNameServiceExtPlugin.class.getName());

        // Each plugin gets a fresh argument object and may set its filter list in
        // beforeGetOrgFullNameConfigQFilter; the list held by the argument is returned.
        List<QFilter> filters = orgFullNameServiceExtPluginProxy.callReplace(plugin -> {
            OrgFullNameServiceExtArg args = new OrgFullNameServiceExtArg();
            if (plugin != null) {
                plugin.beforeGetOrgFullNameConfigQFilter(args);
            }
            return args.getConfigQFilter();
        });
        // A null result, an empty one, or one holding a null is replaced by the default filter, so
        // a list with a null element never reaches the query.
        if (filters == null || filters.isEmpty() || filters.contains(null)) {
            filters = Lists.newArrayList(defaultFilter);
        }
        return filters;
    }
}
