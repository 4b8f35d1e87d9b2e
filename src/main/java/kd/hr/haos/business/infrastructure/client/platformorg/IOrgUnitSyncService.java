package kd.hr.haos.business.infrastructure.client.platformorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;

/**
 * @description 业务组织服务接口
 */
public interface IOrgUnitSyncService {
    /**
     * 新增单据同步新增业务组织
     * @param orgParams 业务组织参数
     */
     void syncAddUnitOrg(List<OrgParam> orgParams);

    /**
     * 修改单据同步更新业务组织
     * @param orgParams 业务组织参数
     */
     void syncUpdateUnitOrg(List<OrgParam> orgParams);

    /**
     * 单据停用同步冻结业务组织
     * @param orgParams 业务组织参数
     */
     void syncDisableUnitOrg(List<OrgParam> orgParams);

    /**
     * 单据启用同步解冻业务组织
     * @param orgParams 业务组织参数
     */
     void syncEnableUnitOrg(List<OrgParam> orgParams);

    /**
     * 行政组织对象转换为业务组织对象
     * @param adminOrgDynObjList 行政组织对象
     * @return 业务组织参数
     */
     List<OrgParam> assembleOrgParamNew(List<DynamicObject> adminOrgDynObjList);

    /**
     * 行政组织对象转换为业务组织对象
     * @param adminOrgDynObj 行政组织对象
     * @return 业务组织参数
     */
     OrgParam assembleOrgParamUpdate(DynamicObject adminOrgDynObj);

    /**
     * 行政组织停用对象转换为业务组织对象
     * @param disableDyList 停用的行政组织对象
     * @return 业务组织参数
     */
     List<OrgParam> assembleOrgParamDisable(List<DynamicObject> disableDyList);

}
