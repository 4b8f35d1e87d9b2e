/*
 * Contract for a full-name rule. createOrgLevelMap first turns an org's "!"-separated structure
 * path into a map from levelorgN keys to org versions. createOrgFullNameByRule then joins names
 * from that map, with validOrgLevelDy deciding which orgs may appear.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

/**
 * hr-haos-business
 * 管理组织全名服务
 */
public interface IOrgFullNameService {

    /**
     * 获取组织层级、整理组织层级数据行对象，以便生成名称时方便使用
     * @param orgStructLongNumber 组织架构长编码，以"!"分隔；为空时返回空的层级映射
     * @param structNumberToVersionDy key为架构中编码 value为对应的组织版本行对象
     * @return 层级字段与组织版本的映射
     */
    Map<String,DynamicObject> createOrgLevelMap(String orgStructLongNumber, Map<String, DynamicObject> structNumberToVersionDy,DynamicObject currentOrgDy);

    /**
     * 按照规则 获取组织的全名
     * @param orgStructLongNumber 组织架构长编码，以"!"分隔
     * @param orgLevelMap 层级组织 createOrgLevelMap 得到的
     * @param currentOrgDy 当前算名称的组织版本
     * @return 组织全名
     */
    ILocaleString createOrgFullNameByRule(String orgStructLongNumber,Map<String,DynamicObject> orgLevelMap,DynamicObject currentOrgDy);

    /**
     * 传入的 orgLevelDy 是否应该参与计算的校验
     */
    boolean validOrgLevelDy(DynamicObject orgLevelDy);

    /**
     * 校验规则参与名称计算的组织的查询过滤器
     */
    default QFilter getCreateFullNameOrgQFilter(){
        // The filter "1 = 1" matches every row, so by default no org is left out of the full-name
        // calculation.
        return QFilter.of("1 = 1");
    }

}
