/*
 * Finds haos_personchangeevent rows by the in-use staff detail they point to and deletes them by
 * id; OrgUseStaffDetailServiceImpl uses it for its cascading delete, through a lazily created
 * singleton.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description 人员变动事件 - 业务单据关联
 *
 */
public class PersonChangeEventServiceRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_personchangeevent");

    private static class PersonChangeEventServiceRepositoryInstance {
        private static PersonChangeEventServiceRepository INSTANCE = new PersonChangeEventServiceRepository();
    }

    public static PersonChangeEventServiceRepository getInstance() {
        return PersonChangeEventServiceRepositoryInstance.INSTANCE;
    }


    /**
     * Reads only id and status; the cascading delete uses just the ids.
     */
    public DynamicObject[] queryEventByUidList(List<Long> uidLis){
        QFilter orgUseStaffFilter = new QFilter("orgusestaffdetail", "in", uidLis);
        return serviceHelper.query("id, status",
                new QFilter[]{orgUseStaffFilter});
    }

    /**
     * Deletes by primary key, passing the list on as an Object array.
     */
    public void delete(List<Long> delIdList) {
        serviceHelper.delete(delIdList.toArray());
    }
}
