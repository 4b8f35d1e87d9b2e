/*
 * Repository for the haos_structproconfig entity, reached through a single lazily created
 * instance, with a query by entity type.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 组织发展自定义启用字段配置表
 */
public class StructConfigRepository extends HAOSBaseRepository {

    public StructConfigRepository() {
        super("haos_structproconfig");
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the shared instance
     * at that point.
     */
    private static class StructConfigInstance{
        private static StructConfigRepository INSTANCE = new StructConfigRepository();
    }

    public static StructConfigRepository getInstance() {
        return StructConfigInstance.INSTANCE;
    }

    /**
     * 根据实体类型批量查询结构配置
     *
     * @param selectField 结构配置模型查询字段
     * @param entityTypes 实体类型
     * @return DynamicObject[] 结构配置模型数组
     */
    public DynamicObject[] queryStructConfigByEntityType(String selectField, Set<String> entityTypes) {
        // Matches rows whose entitytype is one of the given values; the query returns only the
        // fields named in selectField.
        QFilter filter = new QFilter("entitytype", "in", entityTypes);
        return serviceHelper.query(selectField, new QFilter[]{filter});
    }


}
