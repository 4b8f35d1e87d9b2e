/*
 * Repository of the structure projects (haos_structure), reached through a single lazily
 * created instance. Enable "1" is an enabled project and "10" one being enabled.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 组织架构方案仓储
 */
public class StructProjectRepository extends HAOSBaseRepository {

    private StructProjectRepository() {
        super("haos_structure");
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the shared instance
     * at that point.
     */
    private static class Instance {
        private static final StructProjectRepository INSTANCE = new StructProjectRepository();
    }

    public static StructProjectRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 查询生效日期为空的架构方案（完整对象，可修改后保存）
     */
    public DynamicObject[] queryStructNullEffdt() {
        QFilter filter = new QFilter("effdt", "is null", null);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 查询全部架构方案
     *
     * @param selectField 查询字段
     */
    public DynamicObject[] queryAllStructProject(String selectField) {
        return serviceHelper.query(selectField, new QFilter[]{QFilter.of("1 = 1")});
    }

    /**
     * 查询给定方案中正在启用（enable 为 10）的方案id
     *
     * @param structProjectIds 方案id
     */
    public List<Long> queryEnablingByIds(Set<Long> structProjectIds) {
        QFilter filter = new QFilter("id", "in", structProjectIds).and(new QFilter("enable", "=", "10"));
        DynamicObject[] structProjects = serviceHelper.queryOriginalArray("id", new QFilter[]{filter});
        return Arrays.stream(structProjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 按业务分类查询架构方案，分类为空时查询全部
     *
     * @param selectField 查询字段
     * @param otClassifyId 业务分类id
     */
    public DynamicObject[] queryStructProjectByOtClassify(String selectField, Long otClassifyId) {
        QFilter filter = otClassifyId == null ? QFilter.of("1 = 1") : new QFilter("otclassify", "=", otClassifyId);
        return serviceHelper.query(selectField, new QFilter[]{filter});
    }

    /**
     * 按方案id查询一个架构方案
     *
     * @param selectField 查询字段
     * @param structProjectId 方案id
     */
    public DynamicObject queryOneByStructProjectId(String selectField, long structProjectId) {
        return serviceHelper.queryOne(selectField, structProjectId);
    }
}
