/*
 * Declares save and delete for base and entry data. Entry saves name their target table, and both
 * deletes take lists of Long ids.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IStaffService {
    void saveBaseData(DynamicObject[] baseObj);

    void saveEntryData(DynamicObject[] entryObjs, String tableName);

    void deleteBaseData(List<Long> fidSet);

    void deleteEntryData(List<Long> nullList);

}
