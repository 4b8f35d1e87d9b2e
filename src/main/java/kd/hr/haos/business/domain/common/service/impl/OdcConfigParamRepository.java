/*
 * Gives one shared repository for the "haos_odcconfigparam" entity and looks up a single parameter
 * record by its number. The record must be enabled and have status "C" to be returned.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * description:
 *  haos_odcconfigparam 参数表的数据服务层
 *  数据规则 getInstance
 */
public class OdcConfigParamRepository extends HAOSBaseRepository {

    /**
     * private => 单例模式
     */
    private OdcConfigParamRepository() {
        super("haos_odcconfigparam");
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and JVM class
     * initialization builds it only once even when several threads call at the same time.
     */
    private static class Instance {
        private static OdcConfigParamRepository INSTANCE = new OdcConfigParamRepository();
    }

    public static OdcConfigParamRepository getInstance() {
        return Instance.INSTANCE;
    }


    /**
     * param :haos_odcconfigparam.number
     * return haos_odcconfigparam
     */
    public DynamicObject queryParamValueOfOdcConfigParam(String param) {
        List<QFilter> qFilterList = new ArrayList<>();
        qFilterList.add(new QFilter("enable", "=", "1"));
        qFilterList.add(new QFilter("status", "=", "C"));
        qFilterList.add(new QFilter("number", "=", param));
        // Loads one full record rather than a field subset, so callers read the parameter value
        // from the returned object themselves.
        return serviceHelper.loadDynamicObject(qFilterList.toArray(new QFilter[0]));
    }
}
