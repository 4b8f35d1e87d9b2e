/*
 * Base for full-name rules that reads one rule configuration and derives from it the org field
 * values that keep an org out of a full name. The constructor scans the configuration's
 * "ig_"-prefixed fields once and fills ignoreFields and ignoreFieldsMap. validOrgLevelDy later
 * checks an org version against them. Subclasses use fullNameDyType to find which levelorgN keys
 * exist, longNameSplitSymbol to join names, and cutOverLongString as the last step on every name
 * they build.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.hr.haos.common.constants.AdminOrgFullNameConstants;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;

/**
 * hr-haos-business
 * 管理组织全名服务基类
 */
public abstract class AbsOrgFullNameService implements IOrgFullNameService ,AdminOrgFullNameConstants {

    /**
     * The rule configuration row; it must be non-null, since the constructor reads its type at
     * once.
     */
    protected DynamicObject orgFullNameConfigDy;
    /**
     * Metadata of "haos_orgfullname", whose levelorg1, levelorg2, ... properties set the bounds of
     * the level loops in subclasses.
     */
    protected MainEntityType fullNameDyType;
    /**
     * Separator placed between org names, read once per service instance.
     */
    protected final String longNameSplitSymbol;
    // 存放显示忽略组织的字段
    protected final List<String> ignoreFields;
    // 字段名称 + 基础资料Id集合 忽略显示组织集合
    protected final Map<String, Set<Long>> ignoreFieldsMap;

    public AbsOrgFullNameService(DynamicObject orgFullNameConfigDy){
        this.orgFullNameConfigDy = orgFullNameConfigDy;
        this.fullNameDyType = EntityMetadataCache.getDataEntityType("haos_orgfullname");
        this.longNameSplitSymbol = HaosOrgUnitServiceHelper.getFullNameSep();
        DataEntityPropertyCollection properties = orgFullNameConfigDy.getDynamicObjectType().getProperties();
        // 存放忽略的组织类型
        ignoreFields = Lists.newArrayListWithExpectedSize(properties.size());
        ignoreFieldsMap = Maps.newHashMapWithExpectedSize(properties.size());
        // Example: a property "ig_adminorgtype" adds "adminorgtype" to ignoreFields and maps it to
        // the ids read from each row's "fbasedataid_id"; properties without the prefix are
        // skipped.
        for (IDataEntityProperty property : properties) {
            String fieldName = property.getName();
            if(fieldName.startsWith("ig_")){
                String orgFieldName = fieldName.replace("ig_", "");
                ignoreFields.add(orgFieldName);
                DynamicObjectCollection ignoreFieldValuesDys = orgFullNameConfigDy.getDynamicObjectCollection(fieldName);
                Set<Long> ignoreFieldValues = Sets.newHashSetWithExpectedSize(ignoreFieldValuesDys.size());
                for(DynamicObject ignoreFieldValueDy : ignoreFieldValuesDys){
                    ignoreFieldValues.add(ignoreFieldValueDy.getLong("fbasedataid_id"));
                }
                ignoreFieldsMap.put(orgFieldName, ignoreFieldValues);
            }
        }
    }
    public DynamicObject getOrgFullNameConfigDy() {
        return this.orgFullNameConfigDy;
    }

    @Override
    public boolean validOrgLevelDy(DynamicObject orgLevelDy) {
        // 若组织上的字段值命中忽略配置则返回false
        DynamicObjectType orgDyType = orgLevelDy.getDynamicObjectType();
        // Returns false at the first ignored field whose value id is in its configured set. A
        // field the org type lacks, or an empty value, never excludes the org, so an org passes
        // when nothing matches.
        for(String ignoreField : ignoreFields){
            // 校验是否处于忽略的组织
            DynamicProperty property = orgDyType.getProperty(ignoreField);
            if(property != null) {
                DynamicObject propertyValue = orgLevelDy.getDynamicObject(property);
                if(propertyValue != null) {
                    Set<Long> ignoreFieldValues = ignoreFieldsMap.get(ignoreField);
                    if(ignoreFieldValues != null && ignoreFieldValues.contains(propertyValue.getLong("id"))){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 截断至2000字符
     */
    protected ILocaleString cutOverLongString(ILocaleString localeLongString){
        if(localeLongString != null){
            // Works in place on the passed object and returns it, and null in gives null out;
            // values are put back only under keys that already exist.
            for(Map.Entry<String, String> entry : localeLongString.entrySet()){
                String localeName = localeLongString.get(entry.getKey());
                if(localeName != null && localeName.length() > 2000){
                    localeName = localeName.substring(0, 2000);
                }
                localeLongString.put(entry.getKey(), localeName);
            }
        }
        return localeLongString;
    }
}
