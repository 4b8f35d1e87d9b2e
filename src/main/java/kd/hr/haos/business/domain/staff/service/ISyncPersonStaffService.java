package kd.hr.haos.business.domain.staff.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.hr.haos.business.domain.staff.models.StaffSyncPersonInfoHelperBo;

/**
 * 同步岗位任职信息接口
 */
public interface ISyncPersonStaffService {

    /**
     * 查询组织下所有业务组织id
     * @param orgId
     * @return
     */
    List<Long> queryUseOrgIdListByOrgId(Long orgId);

    /**
     * 获取组织下人员
     * @param syncPersonInfoHelperBo
     * @return
     */
    List<DynamicObject> getOrgPerson(StaffSyncPersonInfoHelperBo syncPersonInfoHelperBo, List<Long> staffIds);

    /**
     * 保存人员岗位信息到人员任命信息
     * @param personStaffObjs
     */
    List<Long> saveToPersonStaffInfo(DynamicObject[] personStaffObjs);

    /**
     * 执行规则方案标记位
     * @param orgId
     * @param isOk
     */
    void cacheSyncIngTag(Long orgId, boolean isOk);

    /**
     * 同步人员任职岗位到人员任命信息标记位
     * @param staffId
     * @param isOk
     */
    void cacheStaffSyncIngTag(Long staffId, boolean isOk);

    /**
     * 查询组织 是否正在执行规则方案
     * @param orgId
     * @return
     */
    boolean isOrgSyncIng(Long orgId);

    /**
     * 查询岗位是否正在同步到人员任命信息
     * @param staffId
     * @return
     */
    boolean isStaffSyncIng(Long staffId);

    /**
     *
     * @param orgId
     */
    Map<String, Object> getSystemParameterRule(Long orgId);

    /**
     * @param entityKey 执行规则实体
     * @param id 执行规则Id
     * @param callBack
     * @param view
     */
    void dispatchSyncSpecialRuleStaffTask(Long id, String entityKey, CloseCallBack callBack, IFormView view, Date queryDate);

    /**
     * @param refOrgIds 受影响的组织
     * @param callBackId
     * @param callBack
     * @param view
     */
    void batchDispatchSyncSpecialRuleStaffTaskStaffScope(List<Long> refOrgIds, String callBackId, CloseCallBack callBack, IFormView view, Date delayQueryDate);


    /**
     * 组织下人员
     * @param syncPersonInfoHelperBo
     * @param staffIds
     * @return
     */
    List<DynamicObject> getPerson(StaffSyncPersonInfoHelperBo syncPersonInfoHelperBo, List<Long> staffIds);
}
