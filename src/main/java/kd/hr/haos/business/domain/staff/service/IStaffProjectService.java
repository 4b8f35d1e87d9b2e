package kd.hr.haos.business.domain.staff.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.staff.models.StaffCallRuleEngineParamBo;

/**
 * 创建组织时增加编制定义项目 服务接口
 */
public interface IStaffProjectService {

    /**
     * 删编制项目
     * @param projectId
     */
    void delPolicy(Long projectId);

    /**
     * 组织项目立项接口
     * @param orgProjectInfo 组织项目信息
     * @return
     */
    Long addPolicy(Map<String, Object> orgProjectInfo);

    /**
     * 组织项目立项接口（同步传递一个组织批量）
     * @param orgProjectInfoList 组织项目信息(同步单据信息)
     * @return key : projectbillno ，value:List<interfacerturnresult>。interfacerturnresult是一个dataentity，后面包含addIf，projectbillno和addprojectcontent。
     *          即string（单据编号）,Boolean（Addif）
     */
    Map<String, List<DynamicObject>> batchCallRuleEngineFromSync(List<DynamicObject> orgProjectInfoList);

    /**
     * 组织项目立项接口
     * @param callRuleEngineParamBoList
     * @return
     */
    List<String> batchCallRuleEngine(List<StaffCallRuleEngineParamBo> callRuleEngineParamBoList);

}
