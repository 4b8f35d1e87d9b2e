/*
 * What to look up structure-project configs for: an entity, and either one base-data type
 * or a list of its property keys.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

/**
 * 组织架构方案配置查询参数
 */
public class StructProjectConfigQueryParam {

    private String entityType;
    private String baseDataType;
    private List<String> propKeys;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getBaseDataType() {
        return baseDataType;
    }

    public void setBaseDataType(String baseDataType) {
        this.baseDataType = baseDataType;
    }

    public List<String> getPropKeys() {
        return propKeys;
    }

    public void setPropKeys(List<String> propKeys) {
        this.propKeys = propKeys;
    }

    @Override
    public String toString() {
        return "StructProjectConfigQueryParam{entityType=" + entityType + ", baseDataType=" + baseDataType
                + ", propKeys=" + propKeys + "}";
    }
}
