/*
 * Resolves service implementations by name from a fixed static registry and returns one shared
 * singleton instance per implementation class.
 */
package kd.hr.haos.business.application.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * @desc: 业务服务工厂类
 */
public class ServiceFactory {

    /**
     * Maps an interface simple name to the implementation class name. It is filled once in the
     * static block and never changed afterwards.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put("IOrgHisVerInitService", "kd.hr.haos.business.application.service.init.impl.OrgHisVerInitServiceImpl");
        SERVICE_MAP.put("IOrgHisInitValidService", "kd.hr.haos.business.application.service.init.impl.OrgHisInitValidServiceImpl");
    }

    /**
     * The lookup key is clazz.getSimpleName(), so an interface is found only if its simple name
     * matches a registry key. The result is cast unchecked to T.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T)getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // An unregistered name throws a RuntimeException carrying a localized message with the
        // name filled in.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "hrmp-haos-business"), serviceName));
        }
        // Repeated calls with the same name return the same instance from TypesContainer.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
