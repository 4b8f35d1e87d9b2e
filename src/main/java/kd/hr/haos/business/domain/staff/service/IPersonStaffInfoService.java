/*
 * Declares batch save, update and delete-by-id. Despite its parameter name, update takes
 * DynamicObjects rather than ids.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>视图-人员身份信息 服务</p>
 */
public interface IPersonStaffInfoService {

    /**
     * 保存人员岗位信息到人员任命信息
     *
     * @param personStaffObjects
     */
    void save(List<DynamicObject> personStaffObjects);

    void update(List<DynamicObject> pIds);

    void deleteByIds(List<Long> fidSet);
}
