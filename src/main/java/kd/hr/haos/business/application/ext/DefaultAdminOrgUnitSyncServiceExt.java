/*
 * After the org parameters for an admin org sync are built, this copies each matching admin org's
 * "extend" value into that parameter's property map. Orgs and parameters are matched by boid equal
 * to the OrgParam id, and the map is created when it is missing.
 */
package kd.hr.haos.business.application.ext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;
import kd.sdk.hr.haos.formplugin.extpoint.AdminOrgUnitSynServiceEventArgs;
import kd.sdk.hr.haos.formplugin.extpoint.IAdminOrgUnitSyncServiceExtPlugin;

public class DefaultAdminOrgUnitSyncServiceExt implements IAdminOrgUnitSyncServiceExtPlugin {

    /**
     * 赋值行政组织的扩展属性
     * @param adminOrgUnitSynServiceEventArgs
     * 扩展属性：在行政组织属性添加的字段extend
     */
    @Override
    public void afterCreateOrgParam(AdminOrgUnitSynServiceEventArgs adminOrgUnitSynServiceEventArgs) {
        List<DynamicObject> adminOrgList = adminOrgUnitSynServiceEventArgs.getAdminOrgList();
        List<OrgParam> orgParamList = adminOrgUnitSynServiceEventArgs.getOrgParamList();
        if(adminOrgList != null && orgParamList != null){
            Map<Long, DynamicObject> boidVsDy = adminOrgList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
            orgParamList.forEach(orgParam -> {
                long id = orgParam.getId();
                // 通过boid关联行政组织的信息，如果找不到，则不设置扩展参数
                DynamicObject adminOrgDy = boidVsDy.get(id);
                if(adminOrgDy != null){
                    // The map is fetched only for matched params, so unmatched ones never get an
                    // empty map attached.
                    Map<String, Object> propertyMap = getPropMapOrIsNullPut(orgParam);
                    // The org's dynamic type is checked first because reading "extend" from a type
                    // without that field is not possible. In that case the literal "test" is
                    // written instead.
                    if(adminOrgDy.getDynamicObjectType().getProperties().containsKey("extend")){
                        propertyMap.put("extend",adminOrgDy.get("extend"));
                    }else {
                        propertyMap.put("extend","test");
                    }
                }
            });
        }
    }

    /**
     * 哈希表如果为空，则设置并返回
     * @param orgParam 组织参数类
     * @return 哈希表
     */
    private Map<String, Object> getPropMapOrIsNullPut(OrgParam orgParam) {
        Map<String, Object> propertyMap = orgParam.getPropertyMap();
        // 如果从org获取的是null,则替代为新的HashMap
        if(propertyMap == null ){
            Map<String, Object> map = new HashMap<>();
            orgParam.setPropertyMap(map);
            return map;
        }
        return propertyMap;
    }
}
