/*
 * Declares the repository contract; its only method defaults to an empty array, so implementers
 * that do not override it report no performance-update fields.
 */
package kd.hr.haos.business.domain.common.service;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description: 仓库基类
 * className: IRepository
 *
 */
public interface IRepository {

    /**
     * 绩效引用更新字段查询
     *
     * @param adminOrgIds 行政组织id集合
     * @return DynamicObject[] 动态对象集合
     */
    default DynamicObject[] queryPerformanceUpdateFields(Collection<Long> adminOrgIds) {
        return new DynamicObject[0];
    }
}
