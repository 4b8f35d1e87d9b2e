/*
 * Serves the haos service IHAOSOdcConfigParamService: the value of an org development config
 * parameter by its number.
 */
package kd.hr.haos.business.application.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.common.service.impl.OdcConfigParamRepository;

/**
 * 组织开发配置参数服务：按参数编码返回参数值（haos 服务 IHAOSOdcConfigParamService）
 */
public class OdcConfigParamServiceImpl {

    /**
     * @param number haos_odcconfigparam.number
     * @return 已启用、已审核参数的 value，没有时为 null
     */
    public String queryParamValueOfOdcConfigParam(String number) {
        DynamicObject param = OdcConfigParamRepository.getInstance().queryParamValueOfOdcConfigParam(number);
        return param == null ? null : param.getString("value");
    }
}
